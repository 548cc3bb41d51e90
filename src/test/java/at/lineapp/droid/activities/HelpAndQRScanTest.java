/*
 * Tests the help pager, and the QR scan screen with a fake back camera. The scan test builds an
 * NV21 camera frame holding a QR code, feeds it to the preview callback until the screen reports a
 * refusal, and checks that nothing was stored. A last test draws the preview after its camera is
 * released.
 */
package at.lineapp.droid.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import at.lineapp.droid.R;
import at.lineapp.droid.config.LineappSettings;
import at.lineapp.droid.utils.camera.CameraManager;
import at.lineapp.droid.utils.camera.CameraPreviewView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class HelpAndQRScanTest {

    @Test
    public void helpGoesFromPageOneToTwoAndItsButtonClosesIt() {
        // setup takes the activity through create, start and resume, so its views exist.
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        ViewPager pager = help.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        // The first page's indicator is fully opaque at the start.
        assertEquals(1f, help.findViewById(R.id.help_indicator_one).getAlpha(), 0);

        pager.setCurrentItem(1, false);
        // Idling the main looper runs the page change callbacks that move the indicator alphas.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(help.findViewById(R.id.help_indicator_two).getAlpha() > help.findViewById(R.id.help_indicator_one).getAlpha());
        // Both page fragments exist once page two has been shown.
        assertTrue(help.getSupportFragmentManager().getFragments().size() == 2);

        help.findViewById(R.id.help_btn_start).performClick();
        assertTrue(help.isFinishing());
    }

    @Test
    public void aCodeWithAnInvalidSignatureIsDecodedAndRefused() throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Registers camera id 0 as back-facing, so the screen's camera manager finds a camera to
        // open.
        ShadowCamera.addCameraInfo(0, back);
        ActivityController<QRScanActivity> controller = Robolectric.buildActivity(QRScanActivity.class).setup();
        QRScanActivity scan = controller.get();
        // cameraManager is private, so reflection is the only way to reach the opened camera and
        // its preview callback.
        Field field = QRScanActivity.class.getDeclaredField("cameraManager");
        field.setAccessible(true);
        Camera camera = ((CameraManager) field.get(scan)).getCamera();

        // The frame is built at the camera's own preview size, so its length matches what the
        // callback expects.
        Camera.Size size = camera.getParameters().getPreviewSize();
        byte[] frame = frameShowing("3,5,ABC123-1,202401011200,202401011200,209901011200,bm90IHNpZ25lZA==",
                size.width, size.height);
        TextView info = scan.findViewById(R.id.tv_qr_scan_info);
        String refused = scan.getString(R.string.qr_code_scan_error_txt);
        // Up to 50 tries, 100 ms apart. Each try feeds the same frame and idles the main looper so
        // the screen's text update can run, and the loop stops once the refusal text shows.
        for (int i = 0; i < 50 && !refused.contentEquals(info.getText()); i++) {
            Thread.sleep(100);
            shadowOf(camera).invokePreviewCallback(frame);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(refused, info.getText().toString());
        // A refused code leaves both QR preferences unset.
        assertNull(LineappSettings.preferences.getString(LineappSettings.sp_QRCode));
        assertNull(LineappSettings.preferences.getString(LineappSettings.sp_QRCodeBookingId));
        controller.pause().stop();
        // The camera list is static, so it is cleared so later tests start with no cameras.
        ShadowCamera.clearCameraInfo();
    }

    @Test
    public void theScanPreviewStillDrawsOnceItHasReleasedTheCamera() {
        ActivityController<QRScanActivity> controller = Robolectric.buildActivity(QRScanActivity.class).setup();
        CameraPreviewView preview = controller.get().findViewById(R.id.qr_code_scan_camera_preview);
        // Releasing first means the draw below runs with no camera, and the test passes simply by
        // not throwing.
        preview.release();
        // A view draws again whenever it is invalidated, also after its camera is gone.
        preview.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
        controller.pause().stop();
    }

    /** An NV21 preview frame showing the QR code of the text in its middle. */
    private static byte[] frameShowing(String text, int width, int height) throws Exception {
        // The code takes half the shorter side. For a 640×480 preview, side is 240, left is 200
        // and top is 120.
        int side = Math.min(width, height) / 2;
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        // NV21 holds a full Y plane followed by a VU plane of half that size. For 640×480 that is
        // 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[width * height * 3 / 2];
        // 0x80 makes the chroma neutral. The loop below overwrites only the Y plane.
        Arrays.fill(frame, (byte) 0x80);
        int left = (width - side) / 2, top = (height - side) / 2;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                boolean dark = x >= left && x < left + side && y >= top && y < top + side && code.get(x - left, y - top);
                // Dark modules get luma 0 and everything else 0xFF, so the code sits in a white
                // border.
                frame[y * width + x] = (byte) (dark ? 0 : 0xFF);
            }
        }
        return frame;
    }
}
