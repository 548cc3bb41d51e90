/*
 * Draws a ring of concentric circles and, while started, drops briefly blinking points into a
 * separate background layout at the spinner's current angle, one for each
 * ConnectionStateChangedEvent received on ClientBus. A NetworkChangedEvent on ServiceBus with a
 * true flag shows and starts the radar, and a false flag hides and stops it. setViews must supply
 * the background layout and the spinner before points can be placed. stop clears the points and
 * leaves ClientBus, and detaching from the window also leaves ServiceBus.
 */
package at.lineapp.droid.ui.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import at.lineapp.droid.R;
import at.lineapp.droid.utils.threading.ThreadUtils;
import at.lineapp.lineapplib.bus.ClientBus;
import at.lineapp.lineapplib.bus.ServiceBus;
import at.lineapp.lineapplib.events.ConnectionStateChangedEvent;
import at.lineapp.lineapplib.events.NetworkChangedEvent;

import com.squareup.otto.Subscribe;

import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

public class RadarView extends View
{
	private Paint paint;
	private Random rnd;
	private RadarSpinnerView spinnerView;
	private RelativeLayout bgView;
	private boolean isStarted;
	/**
	 * onDraw replaces this with a fifth of the view width, so 25 is used only for points placed
	 * before the first draw.
	 */
	private int POINT_SIZE = 25;
	private final float ALPHA = 0.8f;
	private int defaultColor = 0xFFFFFFFF;

	/**
	 * Maps a running index to each point view added to the background layout; stop clears it
	 * together with the layout.
	 */
	private ConcurrentHashMap<Integer, View> pointMapping = new ConcurrentHashMap<Integer, View>();

	public RadarView(Context context)
	{
		this(context, null);
	}

	public RadarView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public RadarView(Context context, AttributeSet attrs,
			int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);

		this.rnd = new Random();
		this.paint = new Paint();
		this.paint.setColor(defaultColor);
		this.paint.setAntiAlias(true);
		this.paint.setStyle(Paint.Style.STROKE);
		this.paint.setAlpha(255);
		final DisplayMetrics metrics = getResources().getDisplayMetrics();
		this.paint.setStrokeWidth(1 * metrics.density);
		// Registered on ServiceBus until the view leaves its window, so network events arrive even
		// while stopped.
		ServiceBus.instance().register(this);
	}

	/**
	 * The window goes with its screen: the view stops and leaves both buses, so they no longer
	 * hold it.
	 */
	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		stop();
		ServiceBus.instance().unregister(this);
	}

	public void setViews(RelativeLayout bgView, RadarSpinnerView spinnerView)
	{
		this.bgView = bgView;
		this.spinnerView = spinnerView;

		setVisibility(View.VISIBLE);
		setAlpha(ALPHA);

		this.spinnerView.setVisibility(View.VISIBLE);
		this.spinnerView.setAlpha(ALPHA);
	}

	@Subscribe
	public void onWifiChanged(NetworkChangedEvent e)
	{
		final int visibility = (e.get() ? View.VISIBLE : View.GONE);

		setVisibility(visibility);

		if (this.spinnerView != null)
			this.spinnerView.setVisibility(visibility);

		if (e.get())
			start();
		else
			stop();
	}

	public void start()
	{
		// The flag keeps repeated network events from registering on ClientBus twice or tearing
		// down a radar that is already stopped.
		if (!isStarted)
		{
			isStarted = true;

			try
			{
				ClientBus.instance().register(this);
			}
			catch (Exception ex)
			{

			}
			if (this.spinnerView != null)
				this.spinnerView.start();
		}
	}

	public void stop()
	{
		if (isStarted)
		{
			isStarted = false;
			try
			{
				ClientBus.instance().unregister(this);
			}
			catch (Exception ex)
			{

			}
			if (bgView != null)
				bgView.removeAllViews();
			pointMapping.clear();

			if (this.spinnerView != null)
				this.spinnerView.stop();
		}
	}

	@Subscribe
	public void onConnectionStateChanged(final ConnectionStateChangedEvent event)
	{
		ThreadUtils.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Points need the background layout from setViews, so events that arrive before it
				// is set are dropped.
				if (bgView != null)
					addRadarPoint();
			}
		});
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		try
		{
			final int width = getWidth();
			final int height = getHeight();
            // For a 200 px wide view this gives POINT_SIZE 40, handle 100, radius 99 and rings of
            // 99, 74, 49 and 24; the radius is one less than handle so the stroke stays inside the
            // view.
            POINT_SIZE = width / 5;
			final int size = Math.min(width, height);
			final int handle = size / 2;
            final int radius = handle - 1;

			canvas.drawCircle(handle, handle, radius, this.paint);
			canvas.drawCircle(handle, handle, radius, this.paint);
            canvas.drawCircle(handle, handle, 3 * radius / 4, this.paint);
            canvas.drawCircle(handle, handle, radius >> 1, this.paint);
            canvas.drawCircle(handle, handle, radius >> 2, this.paint);
		}catch (Exception ex)
		{

		}
	}

	private void addRadarPoint()
	{
		final View point = inflate(getContext(), R.layout.controls_radar, null);
		
		pointMapping.put(pointMapping.size(), point);
		point.setAlpha(ALPHA);
		final Animation fadeIn = AnimationUtils.loadAnimation(getContext(), R.anim.blink);
		fadeIn.setAnimationListener(new Animation.AnimationListener()
		{

			@Override
			public void onAnimationStart(Animation animation)
			{
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				// Removal is posted as a later message rather than done inside the animation
				// callback, so the view is not taken out of the layout while its own animation is
				// still being dispatched. Failures are ignored.
				new Handler().post(new Runnable()
				{

					@Override
					public void run()
					{
						try
						{
							final int index = pointMapping.size() >= 0 ? 0 : pointMapping.size() - 1;
							bgView.removeViewAt(index);
							pointMapping.remove(index);
						}
						catch (Exception ex)
						{
						}
					}
				});

			}
		});
		point.startAnimation(fadeIn);
		GradientDrawable bgShape = (GradientDrawable) point.getBackground();
		// The inflated layout's background must be a GradientDrawable for this cast to succeed.
		bgShape.setColor(defaultColor);

		if (point != null)
			this.bgView.addView(point, getPosition());
	}

	// places a point near the current angle of the spinner, with a random offset
	private RelativeLayout.LayoutParams getPosition()
	{
		final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(POINT_SIZE, POINT_SIZE);
		final int bgWidth = this.bgView.getWidth();
		// With a 400 px background and POINT_SIZE 80, centerX is 160. At angle 0 the cosine term
		// is 100 minus a random 0 to 80, giving a top margin of 60 to 140, and the sine term is 0
		// minus a random 0 to 80, giving a left margin of 160 to 240.
		final int centerX = bgWidth / 2 - params.width / 2;
		// Reads the spinner's last recorded angle, so setViews must have supplied the spinner
		// first.
		final double rad = Math.toRadians(this.spinnerView.getCurrentPosition());
		final int centeredX = (int) ((bgWidth / 4) * Math.cos(rad) - next(0, POINT_SIZE));
		final int centeredY = (int) ((bgWidth / 4) * Math.sin(rad) - next(0, POINT_SIZE));
		params.topMargin = centerX - centeredX;
		params.leftMargin = centerX - centeredY;

		return params;
	}

	public int next(int min, int max)
	{
		// Both bounds are inclusive, so next(0, 25) returns 0 to 25.
		return rnd.nextInt(max - min + 1) + min;
	}
}
