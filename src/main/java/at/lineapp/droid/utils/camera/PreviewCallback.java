/*
 * Scans camera preview frames for QR codes. Each frame goes to a new AsyncTask that crops it to
 * the manager's bounding rectangle, binarizes it and decodes it in the background. Back on the UI
 * thread, the task sends the handler either R.id.decoded with the text under
 * CaptureHandler.DECODED_DATA or R.id.decode_failed.
 */
package at.lineapp.droid.utils.camera;

import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import at.lineapp.droid.R;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

public class PreviewCallback implements Camera.PreviewCallback {

    private final MultiFormatReader multiFormatReader = new MultiFormatReader();
    /**
     * Shared by every decode task; only QR codes are decoded from frames.
     */
    private final QRCodeReader qrcodeFormatReader = new QRCodeReader();

    private Handler handler;
    private CameraManager cameraManager;

    public PreviewCallback(Handler handler, CameraManager cameraManager) {
        this.handler = handler;
        this.cameraManager = cameraManager;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        try {
            // The raw byte array carries no dimensions, so the preview size is read for each frame
            // and stored in the task.
            final Camera.Size size = camera.getParameters().getPreviewSize();
            // Any exception here drops the frame without notice.
            new DecodeAsyncTask(size.width, size.height).execute(data);
        } catch (Exception ignored) {
        }
    }

    /**
     * Decoding runs in doInBackground off the UI thread, and onPostExecute sends the handler
     * message back on the UI thread.
     */
    private class DecodeAsyncTask extends AsyncTask<byte[], Void, Result> {
        private int width;
        private int height;

        private DecodeAsyncTask(int width, int height) {
            this.width = width;
            this.height = height;
        }

        @Override
        protected void onPostExecute(Result result) {
            // A null result comes from a missing camera, a null source or no QR code found, and
            // all of these are reported the same way.
            if (result != null) {
                if (handler != null) {
                    Message message = Message.obtain(handler, R.id.decoded);
                    Bundle bundle = new Bundle();
                    // Result.toString gives the decoded text, which CaptureHandler reads back
                    // under DECODED_DATA.
                    bundle.putString(CaptureHandler.DECODED_DATA, result.toString());
                    message.setData(bundle);
                    message.sendToTarget();
                }
            } else {
                if (handler != null) {
                    Message message = Message.obtain(handler, R.id.decode_failed);
                    message.sendToTarget();
                }
            }
        }

        @Override
        protected Result doInBackground(byte[]... data) {
            Result rawResult = null;
            // Checked in the background because the task can run some time after the frame
            // arrived.
            if (!cameraManager.hasCamera()) {
                return rawResult;
            }

            // Only the part of the frame inside the manager's bounding rectangle is passed on,
            // with the width and height captured when the task was created.
            PlanarYUVLuminanceSource source = cameraManager.buildLuminanceSource(data[0], width, height, cameraManager.getBoundingRect());
            if (source != null) {
                BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
                try {
                    // A ReaderException means no code was found in this frame, so rawResult stays
                    // null.
                    rawResult = qrcodeFormatReader.decode(bitmap);
                } catch (ReaderException re) {
                } finally {
                    multiFormatReader.reset();
                }
            }
            return rawResult;
        }
    }
}
