/*
 * Runs an endless three-dot progress spinner by rotating three circle views through each other's
 * starting positions. The constructor records each circle's initial left and top margins as three
 * fixed slots, then sets this Animation to repeat forever every 500 ms with itself as listener. On
 * each repeat, onAnimationRepeat builds fresh ValueAnimators between the recorded slots and starts
 * them on the circles. A counter picks one of three rotations, so the dots step one slot per
 * cycle. The Animation only supplies the timing; the visible motion comes from the ValueAnimators
 * setting view X and Y.
 */
package at.lineapp.droid.ui.animations;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import at.lineapp.droid.R;

public class ProgressAnimation extends Animation implements Animation.AnimationListener {

	/**
	 * The infinite repeat keeps onAnimationRepeat firing, which is what advances the circles.
	 */
	private static int REPEAT = Animation.INFINITE;
	/**
	 * In milliseconds, used both as this animation's period and as each ValueAnimator's duration,
	 * so a move ends as the next repeat begins.
	 */
	private static int DURATION = 500;

	private View container;
	private View circleOne;
	private View circleTwo;
	private View circleThree;

	private RelativeLayout.LayoutParams llp_circle_one;
	private RelativeLayout.LayoutParams llp_circle_two;
	private RelativeLayout.LayoutParams llp_circle_three;

	/**
	 * These six values are set once in the constructor from the idle layout and are never
	 * reassigned; they are the fixed slots the circles rotate through.
	 */
	private int circleOneLeftMargin;
	private int circleOneTopMargin;
	private int circleTwoLeftMargin;
	private int circleTwoTopMargin;
	private int circleThreeLeftMargin;
	private int circleThreeTopMargin;

	private ValueAnimator circle1to2TopMarginAnim;
	private ValueAnimator circle2to3TopMarginAnim;
	private ValueAnimator circle2to3LeftMarginAnim;
	private ValueAnimator circle3to1TopMarginAnim;
	private ValueAnimator circle3to1LeftMarginAnim;
	
	/**
	 * Counts repeats, and loop % 3 selects the rotation; for example the fifth repeat has loop 4,
	 * and 4 % 3 = 1 runs step 2.
	 */
	private int loop = 0;

	/**
	 * 
	 * @param container
	 *            parent container where these 3 circleViews are located in idle state
	 */
	public ProgressAnimation(View container) {
		this.container = container;

		circleOne = this.container.findViewById(R.id.v_anim_circle_one);
		circleTwo = this.container.findViewById(R.id.v_anim_circle_two);
		circleThree = this.container.findViewById(R.id.v_anim_circle_three);

		// initial margins
		llp_circle_one = (RelativeLayout.LayoutParams) circleOne.getLayoutParams();
		llp_circle_two = (RelativeLayout.LayoutParams) circleTwo.getLayoutParams();
		llp_circle_three = (RelativeLayout.LayoutParams) circleThree.getLayoutParams();

		circleOneLeftMargin = llp_circle_one.leftMargin;
		circleOneTopMargin = llp_circle_one.topMargin;
		circleTwoLeftMargin = llp_circle_two.leftMargin;
		circleTwoTopMargin = llp_circle_two.topMargin;
		circleThreeLeftMargin = llp_circle_three.leftMargin;
		circleThreeTopMargin = llp_circle_three.topMargin;

		setDuration(DURATION);
		setRepeatCount(REPEAT);
		setStartTime(0L);
		
		setAnimationListener(this);
	}

	@Override
	public void onAnimationStart(Animation anim) {

	}

	@Override
	public void onAnimationEnd(Animation anim) {

		
	}

	@Override
	public void onAnimationRepeat(Animation anim) {
		llp_circle_one = (RelativeLayout.LayoutParams) circleOne.getLayoutParams();
		llp_circle_two = (RelativeLayout.LayoutParams) circleTwo.getLayoutParams();
		llp_circle_three = (RelativeLayout.LayoutParams) circleThree.getLayoutParams();

		// switches positions:
		circle1to2TopMarginAnim = ValueAnimator.ofInt(circleOneTopMargin, circleTwoTopMargin);
		circle2to3TopMarginAnim = ValueAnimator.ofInt(circleTwoTopMargin, circleThreeTopMargin);
		circle3to1TopMarginAnim = ValueAnimator.ofInt(circleThreeTopMargin, circleOneTopMargin);
		circle3to1LeftMarginAnim = ValueAnimator.ofInt(circleThreeLeftMargin, circleOneLeftMargin);
		circle2to3LeftMarginAnim = ValueAnimator.ofInt(circleTwoLeftMargin, circleThreeLeftMargin);

		// Step 1 >>> 
		if (loop % 3 == 0) {
			moveVertical(circle1to2TopMarginAnim, llp_circle_one, circleOne);
			moveVertical(circle2to3TopMarginAnim, llp_circle_two, circleTwo);
			moveHorizontal(circle2to3LeftMarginAnim, llp_circle_two, circleTwo);
			moveVertical(circle3to1TopMarginAnim, llp_circle_three, circleThree);
			moveHorizontal(circle3to1LeftMarginAnim, llp_circle_three, circleThree);
		}

		// Step 2 >>>
		if (loop % 3 == 1) {
			moveVertical(circle2to3TopMarginAnim, llp_circle_one, circleOne);
			moveHorizontal(circle2to3LeftMarginAnim, llp_circle_one, circleOne);
			moveVertical(circle3to1TopMarginAnim, llp_circle_two, circleTwo);
			moveHorizontal(circle3to1LeftMarginAnim, llp_circle_two, circleTwo);
			moveVertical(circle1to2TopMarginAnim, llp_circle_one, circleThree);
		}

		// Step 3 >>>
		if (loop % 3 == 2) {
			moveVertical(circle3to1TopMarginAnim, llp_circle_one, circleOne);
			moveHorizontal(circle3to1LeftMarginAnim, llp_circle_one, circleOne);
			moveVertical(circle1to2TopMarginAnim, llp_circle_two, circleTwo);
			moveVertical(circle2to3TopMarginAnim, llp_circle_three, circleThree);
			moveHorizontal(circle2to3LeftMarginAnim, llp_circle_three, circleThree);
		}
		loop++;

	}

	@Override
	public boolean willChangeBounds() {
		return true;
	}

	private void moveVertical(ValueAnimator anim, RelativeLayout.LayoutParams llp, View circle) {

		move(true, anim, llp, circle);
	}

	private void moveHorizontal(ValueAnimator anim, RelativeLayout.LayoutParams llp, View circle) {
		move(false, anim, llp, circle);
	}

	private void move(final boolean isVertical, final ValueAnimator anim,
			final RelativeLayout.LayoutParams llp, final View circle) {

		anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				if (isVertical) {
					// The animated integer goes through setY/setX, which offset the view by
					// translation rather than writing back into its layout margins.
					circle.setY((Integer) animation.getAnimatedValue());
				} else {
					circle.setX((Integer) animation.getAnimatedValue());
				}
			}

		});

		// Each animator runs once for DURATION and starts at once, in parallel with the other
		// moves of the same step.
		anim.setDuration(DURATION);
		anim.start();
	}
}
