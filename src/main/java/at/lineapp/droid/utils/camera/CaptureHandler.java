/*
 * Receives decode results on its looper thread and passes the decoded text to the registered
 * callback. Only messages whose what is R.id.decoded are handled, reading the text from the Bundle
 * under DECODED_DATA; any other message, such as R.id.decode_failed, is dropped.
 */
package at.lineapp.droid.utils.camera;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import at.lineapp.droid.R;

public class CaptureHandler extends Handler {

    public static final String DECODED_DATA = "decoded_data";

    private OnDecodedCallback callback;

    public CaptureHandler(CameraManager cameraManager, Context context, OnDecodedCallback callback) {
        this.callback = callback;
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case R.id.decoded:
                String result = message.getData().getString(DECODED_DATA);
                // With no callback, decoded text is simply discarded.
                if (this.callback != null) {
                    this.callback.onDecoded(result);
                }
                break;
        }
    }

    public interface OnDecodedCallback {
        void onDecoded(String result);
    }
}
