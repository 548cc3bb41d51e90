/*
 * Draws the scan frame over the preview. On each draw it asks the CameraManager for the frame at
 * its own view size, then paints the four bands around it plus a stroked rectangle. Until
 * setCameraManager is called, nothing is drawn.
 */
package at.lineapp.droid.utils.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Overlay over the camera preview: dims everything outside the scan area and frames the area.
 */
public class BoundingView extends View {

    private CameraManager cameraManager;
    private final Paint maskPaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BoundingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maskPaint.setColor(0x80000000);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        framePaint.setColor(Color.WHITE);
    }

    public void setCameraManager(CameraManager cameraManager) {
        this.cameraManager = cameraManager;
        // Redraws so the new manager's frame appears at once.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (cameraManager == null) {
            return;
        }

        int width = getWidth();
        int height = getHeight();
        Rect frame = cameraManager.getBoundingRectUi(width, height);

        // Bands: a full-width top band, left and right strips between the frame's top and bottom,
        // and a full-width bottom band; they meet without overlapping, so the dimming is even.
        canvas.drawRect(0, 0, width, frame.top, maskPaint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, maskPaint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, maskPaint);
        canvas.drawRect(0, frame.bottom, width, height, maskPaint);
        canvas.drawRect(frame, framePaint);
    }
}
