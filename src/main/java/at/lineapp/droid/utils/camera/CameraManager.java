/*
 * Wraps one android.hardware.Camera from construction to release. The constructor picks and opens
 * the camera and records the preview size; setCameraDisplayOrientation records the display
 * rotation. Both values feed getBoundingRect and getBoundingRectUi, which give the same scan
 * square in frame and in view coordinates. The camera access methods share the object's lock, and
 * all become no-ops once camera is null, whether opening failed or release ran.
 */
package at.lineapp.droid.utils.camera;

import android.app.Activity;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.Surface;

import at.lineapp.droid.utils.LogUtils;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.util.List;

import org.slf4j.Logger;

/**
 * Opens one camera and hands out its preview frames. The scan area is a centred square of 5/8 of
 * the preview's shorter side.
 */
public class CameraManager {

    private static Logger Log = LogUtils.create(CameraManager.class);

    private Camera camera;
    /**
     * Stays -1 when no camera faces the requested way.
     */
    private int cameraId = -1;
    private int previewWidth;
    private int previewHeight;
    /**
     * The last rotation passed to the camera, in degrees; 0 until setCameraDisplayOrientation
     * runs.
     */
    private int displayOrientation;

    /**
     * Opens the first camera facing the given way (Camera.CameraInfo.CAMERA_FACING_*). When there is
     * none or it can't be opened, hasCamera() answers false.
     */
    public CameraManager(int cameraFacing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == cameraFacing) {
                cameraId = i;
                break;
            }
        }

        if (cameraId < 0) {
            return;
        }

        try {
            // On failure the catch clears camera, so the preview size stays 0 and
            // getBoundingRectUi uses its view-based fallback.
            camera = Camera.open(cameraId);
            Camera.Size size = camera.getParameters().getPreviewSize();
            previewWidth = size.width;
            previewHeight = size.height;
        } catch (Exception e) {
            Log.debug("Could not open camera " + cameraId, e);
            camera = null;
        }
    }

    public synchronized boolean hasCamera() {
        return camera != null;
    }

    public synchronized Camera getCamera() {
        return camera;
    }

    /**
     * Turns the preview to match the activity's display rotation.
     */
    public synchronized void setCameraDisplayOrientation(Activity activity) {
        if (camera == null) {
            return;
        }

        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);

        int degrees = 0;
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90: degrees = 90; break;
            case Surface.ROTATION_180: degrees = 180; break;
            case Surface.ROTATION_270: degrees = 270; break;
        }

        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Example: a front camera with orientation 270 and display rotation 0 gives (360 -
            // 270) % 360 = 90; with rotation 90 it gives (360 - 0) % 360 = 0.
            result = (360 - (info.orientation + degrees) % 360) % 360; // compensate the mirror
        } else {
            // Example: a back camera with orientation 90 gives 90 at rotation 0 and 0 at rotation
            // 90; adding 360 keeps the value non-negative before the modulo.
            result = (info.orientation - degrees + 360) % 360;
        }

        displayOrientation = result;
        camera.setDisplayOrientation(result);
    }

    public synchronized void startPreview() {
        if (camera != null) {
            camera.startPreview();
        }
    }

    public synchronized void stopPreview() {
        if (camera != null) {
            camera.stopPreview();
        }
    }

    /**
     * Safe to call more than once.
     */
    public synchronized void release() {
        if (camera != null) {
            try {
                // The preview callback is cleared first so no frame is delivered to a camera being
                // released.
                camera.setPreviewCallback(null);
                camera.stopPreview();
                camera.release();
            } catch (Exception e) {
                Log.debug("Error releasing camera", e);
            }
            // Cleared even when releasing threw, so later calls do nothing instead of touching a
            // released camera.
            camera = null;
        }
    }

    /**
     * Switches the flash between torch and off; does nothing where there is no torch.
     */
    public synchronized void toggleTorch() {
        if (camera == null) {
            return;
        }

        try {
            Camera.Parameters parameters = camera.getParameters();
            List<String> modes = parameters.getSupportedFlashModes();
            if (modes == null || !modes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                return;
            }
            // The current mode decides the direction, so two calls return the flash to where it
            // started.
            boolean on = Camera.Parameters.FLASH_MODE_TORCH.equals(parameters.getFlashMode());
            parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_OFF : Camera.Parameters.FLASH_MODE_TORCH);
            camera.setParameters(parameters);
        } catch (Exception e) {
            Log.debug("Error toggling torch", e);
        }
    }

    /**
     * Hands the next preview frame to the callback, once. Never throws, also after release.
     */
    public synchronized void requestNextFrame(Camera.PreviewCallback callback) {
        if (camera == null) {
            return;
        }

        try {
            // One-shot: the callback gets a single frame, so a scanning loop has to call this
            // again for each frame it wants.
            camera.setOneShotPreviewCallback(callback);
        } catch (Exception e) {
            Log.debug("Error requesting preview frame", e);
        }
    }

    /**
     * The scan area in preview frame coordinates.
     */
    public Rect getBoundingRect() {
        // Example: a 640x480 preview gives side 480 * 5 / 8 = 300 and the rect 170,90 to 470,390;
        // integer division truncates odd remainders.
        int side = Math.min(previewWidth, previewHeight) * 5 / 8;
        int left = (previewWidth - side) / 2;
        int top = (previewHeight - side) / 2;
        return new Rect(left, top, left + side, top + side);
    }

    /**
     * The scan area in the coordinates of a view of the given size showing the whole preview.
     * Without a preview it is a centred square of 5/8 of the view's shorter side.
     */
    public Rect getBoundingRectUi(int width, int height) {
        if (previewWidth <= 0 || previewHeight <= 0) {
            // For a 1080x1440 view this gives side 675 and the rect 202,382 to 877,1057.
            int side = Math.min(width, height) * 5 / 8;
            return new Rect((width - side) / 2, (height - side) / 2, (width + side) / 2, (height + side) / 2);
        }

        // A preview turned by 90 or 270 degrees shows its width along the view's height.
        boolean turned = displayOrientation % 180 != 0;
        // Example: displayOrientation 90, a 640x480 preview and a 1080x1440 view give scaleX 1080
        // / 480 = 2.25 and scaleY 1440 / 640 = 2.25, so the 300 square becomes 675x675 at 202,382.
        // Unequal scales give a non-square rect.
        float scaleX = (float) width / (turned ? previewHeight : previewWidth);
        float scaleY = (float) height / (turned ? previewWidth : previewHeight);
        Rect rect = getBoundingRect();
        int rectWidth = Math.round(rect.width() * scaleX);
        int rectHeight = Math.round(rect.height() * scaleY);
        int left = (width - rectWidth) / 2;
        int top = (height - rectHeight) / 2;
        return new Rect(left, top, left + rectWidth, top + rectHeight);
    }

    /**
     * The luminance of the rect in a YUV preview frame, or null when the frame doesn't hold it.
     */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height, Rect rect) {
        try {
            // The ZXing constructor throws when the rect does not fit within width and height;
            // that case returns null instead of propagating.
            return new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top, rect.width(), rect.height(), false);
        } catch (Exception e) {
            return null;
        }
    }
}
