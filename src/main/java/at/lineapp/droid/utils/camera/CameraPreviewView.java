/*
 * Shows the camera preview on this view's surface and draws the outline of the camera manager's
 * scan rectangle on top of it. A CameraManager has to be handed in through setCameraManager first.
 * After that, the preview starts when the surface is created or when startPreview is called, and
 * it stops when the surface is destroyed. Calling release frees the camera and drops the
 * reference.
 */
package at.lineapp.droid.utils.camera;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import at.lineapp.droid.utils.LogUtils;

import java.io.IOException;

import org.slf4j.Logger;

public class CameraPreviewView extends SurfaceView implements SurfaceHolder.Callback {

    private static Logger Log = LogUtils.create(CameraPreviewView.class);

    private CameraManager cameraManager;
    private Paint mShadowPaint;

    private SurfaceHolder surfaceHolder;
    /**
     * Set only by useFrontCamera and never cleared in this class; while it is true, onDraw skips
     * the scan-rectangle outline.
     */
    private boolean hideQR;

    public CameraPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceHolder = this.getHolder();
        surfaceHolder.addCallback(this);
        // Push buffers let the camera feed frames straight into the surface; newer Android
        // versions set this type themselves and ignore the call.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        mShadowPaint = new Paint(0);
        // Stroke style means only the edge of the scan rectangle is painted, not a filled box.
        mShadowPaint.setStyle(Paint.Style.STROKE);

        mShadowPaint.setStrokeWidth(6F);
        mShadowPaint.setColor(0xFF101010);
    }

    public void setCameraManager(CameraManager cameraManager) {
        this.cameraManager = cameraManager;
    }

    public void startPreview() {
        try {
            // Requires the view's context to be an Activity and a manager to be set; any failure,
            // including a missing manager, is caught and only logged at debug level.
            this.cameraManager.setCameraDisplayOrientation((Activity) getContext());
            this.cameraManager.getCamera().setPreviewDisplay(surfaceHolder);
            this.cameraManager.startPreview();
        } catch (Exception e) {
            Log.debug("Error starting camera preview", e);
        }
    }

    public void stopPreview() {
        try {
            this.cameraManager.stopPreview();
        } catch (Exception e) {
            Log.debug("Error stopping camera preview", e);
        }
    }

    public void useFrontCamera(){
        this.hideQR = true;
    }

    public void release() {
        // Nulling the field makes repeated calls do nothing and makes onDraw and surfaceCreated
        // leave the camera alone afterwards.
        if (this.cameraManager != null) {
            this.cameraManager.release();
            this.cameraManager = null;
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            this.setWillNotDraw(false); //important to allow onDraw()
            // Without a manager or a camera the preview is left off here.
            if (cameraManager != null && this.cameraManager.hasCamera()) {
                this.cameraManager.setCameraDisplayOrientation((Activity) getContext());
                this.cameraManager.getCamera().setPreviewDisplay(holder);
                this.cameraManager.startPreview();
            }
        } catch (IOException ioe) {
            Log.debug("Error setting camera preview", ioe);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!hideQR && this.cameraManager != null) {
            // The rectangle is requested anew for the current canvas width and height on every
            // draw.
            canvas.drawRect(this.cameraManager.getBoundingRectUi(canvas.getWidth(), canvas.getHeight()), mShadowPaint);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // There is nothing to stop when the holder no longer has a surface.
        if (surfaceHolder.getSurface() == null) {
            return;
        }

        // stop preview, as its surface is going away; surfaceCreated starts it again
        try {
            // Stopping comes from the shared field, not the holder argument, and a stop failure is
            // ignored so destruction always completes.
            this.cameraManager.stopPreview();
        } catch (Exception ignored) {
            // ignore: tried to stop a non-existent preview
        }
    }

}
