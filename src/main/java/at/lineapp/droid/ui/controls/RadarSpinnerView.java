/*
 * Draws a fan of 50 lines from the view's centre whose opacity falls off line by line. It spins
 * the whole view with an endless linear rotation about its centre, so the fan sweeps like a radar
 * beam. The rotation's progress is recorded as an angle in degrees and exposed through
 * getCurrentPosition for other views to read. start attaches and runs the animation, and stop
 * clears it.
 */
package at.lineapp.droid.ui.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;

public class RadarSpinnerView extends View
{
    private Animation spinner;
    private float alpha_step;
    private Paint paint;

    private final int POINT_ARRAY_SIZE = 50;
    private Paint[] latestPaint = new Paint[POINT_ARRAY_SIZE];

    private final int VELOCITY = 4000;

    private float lastPosition = 0;
    public float getCurrentPosition()
    {
        return lastPosition;
    }

    public RadarSpinnerView(Context context)
    {
        this(context, null);
    }

    public RadarSpinnerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RadarSpinnerView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        this.paint = new Paint();
        this.paint.setColor(0xFFFFFFFF);
        this.paint.setAntiAlias(true);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setAlpha(0);

        this.alpha_step = 255F / POINT_ARRAY_SIZE;

        // each following line of the sweep trail is a bit more transparent
        for (int i = 0; i < latestPaint.length; i++)
        {
            latestPaint[i] = new Paint(this.paint);
            latestPaint[i].setStrokeWidth(2);
            latestPaint[i].setAlpha((int)(255 - i * alpha_step));
        }

        spinner = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f,  Animation.RELATIVE_TO_SELF, 0.5f)
         {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t)
            {
                // interpolatedTime runs from 0 to 1 over each 4000 ms cycle, so the stored angle
                // runs from 0 to 360 degrees; for example, 0.25 gives 90.
                lastPosition = interpolatedTime * 3600 / 10;
                super.applyTransformation(interpolatedTime, t);
            }
        };
        spinner.setDuration(VELOCITY);
        spinner.setRepeatCount(Animation.INFINITE);
        spinner.setFillAfter(true);
        spinner.setInterpolator(new LinearInterpolator());
    }

    public void start() {
        setAnimation(spinner);
        startAnimation(spinner);
    }

    public void stop() {
        clearAnimation();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // Using the smaller side keeps every line inside a square anchored at the top-left corner.
        int size = Math.min(width, height);
        int handle = size / 2;

        for (int x = 0; x < POINT_ARRAY_SIZE; x++)
        {
            // Each line is 0.8 degrees further on (3600 / 4500), so the 50 lines span 0 to 39.2
            // degrees; y is subtracted because screen y grows downward.
            double realAngle = Math.toRadians(x * (3600 / 4500F));
            int line_X = (int) (handle + handle * Math.cos(realAngle));
            int line_Y = (int) (handle - handle * Math.sin(realAngle));
            canvas.drawLine(handle, handle, line_X , line_Y, latestPaint[x]);
        }
    }
}
