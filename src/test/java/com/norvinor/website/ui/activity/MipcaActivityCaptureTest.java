/*
 * Scans a QR code through the capture screen without a real camera. A back-facing camera is
 * registered with ShadowCamera, and the activity is started and given its surface callback by
 * hand. The test then reaches the private camera held by CameraManager and pushes a generated
 * preview frame through the shadow's preview callback. The activity should decode the frame and
 * finish with RESULT_OK and the decoded text in the "result" extra.
 */
package com.norvinor.website.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.norvinor.website.R;
import com.norvinor.website.scan.camera.CameraManager;
import com.norvinor.website.testing.StubServerRule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

import java.lang.reflect.Field;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MipcaActivityCaptureTest {

    /** A preview frame (NV21) of a QR code of the text, centred in a white picture. */
    private static byte[] frameOf(String text, int width, int height) throws Exception {
        int side = Math.min(width, height) / 2;
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                boolean dark = x >= left && x < left + side && y >= top && y < top + side && code.get(x - left, y - top);
                frame[y * width + x] = (byte) (dark ? 0 : 255);
            }
        }
        return frame;
    }

    @Test
    public void aScannedQrCodeIsDecodedAndReturned() throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Without a registered camera at index 0, the capture screen would have no back-facing
        // camera to open.
        ShadowCamera.addCameraInfo(0, back);
        // HomeFragment's scan button: startActivityForResult(MipcaActivityCapture, 10)
        MipcaActivityCapture activity = Robolectric.buildActivity(MipcaActivityCapture.class).setup().get();
        SurfaceView preview = activity.findViewById(R.id.preview_view);
        // The surface callback is called directly so the activity goes on as if its preview
        // surface had been created.
        activity.surfaceCreated(preview.getHolder());

        // the camera (a device) delivers a preview frame showing a QR code
        Field field = CameraManager.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(CameraManager.get());
        // The frame is sized to the preview size the camera reports, so the decoder reads the
        // buffer with matching dimensions.
        Camera.Size size = camera.getParameters().getPreviewSize();
        shadowOf(camera).invokePreviewCallback(frameOf("https://www.appsite.example/app/1", size.width, size.height));

        assertTrue(StubServerRule.await(activity::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("https://www.appsite.example/app/1", shadowOf(activity).getResultIntent().getStringExtra("result"));
    }
}
