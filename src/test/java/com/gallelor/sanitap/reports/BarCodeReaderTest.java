/*
 * Tests the barcode reader activity on Robolectric's shadow camera: a rear camera is registered
 * before each test, then preview frames are pushed into the reader until it finishes with a code.
 * frameWithBarcode renders a code with ZXing into an NV21 frame. scan drives a reader launched by
 * a calling screen and delivers its result back to that screen. Other tests check that the camera
 * is released when the reader is left, and that a refused or cancelled permission request ends the
 * reader with RESULT_CANCELED.
 */
package com.gallelor.sanitap.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.widget.EditText;

import com.gallelor.sanitap.R;
import com.gallelor.sanitap.activity.BarCodeReaderActivity;
import com.gallelor.sanitap.activity.medical_reports.MedicalReportsSearchActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BarCodeReaderTest {

    @Before
    public void rearCamera() {
        // Registers camera id 0 as facing back, so the reader has a rear camera to open.
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
    }

    /** An NV21 preview frame whose luminance plane shows the code as a Code 128 barcode. */
    static byte[] frameWithBarcode(String code, Camera.Size size) throws Exception {
        // The writer scales the Code 128 pattern to the whole preview size, giving one matrix cell
        // per pixel.
        BitMatrix matrix = new MultiFormatWriter().encode(code, BarcodeFormat.CODE_128, size.width, size.height);
        // NV21 is a full luminance plane followed by interleaved chroma at half that size, so the
        // length is width*height*3/2; for 640x480 that is 460800 bytes.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        // A value of 128 makes the chroma neutral, so only the luminance written below carries the
        // image.
        Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // Bars become luminance 0 and spaces 255, stored as the byte value -1, filled row
                // by row.
                nv21[y * size.width + x] = matrix.get(x, y) ? 0 : (byte) 255;
            }
        }
        return nv21;
    }

    /** Runs the reader started by the screen on a frame holding the code and returns its result. */
    static Intent scan(Activity caller, String code) throws Exception {
        // Camera permission is granted before the reader is built, so it does not stop to ask for
        // it as in deniedCameraCancelsTheReader.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ShadowActivity.IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(BarCodeReaderActivity.class.getName(), request.intent.getComponent().getClassName());
        BarCodeReaderActivity reader = Robolectric.buildActivity(BarCodeReaderActivity.class, request.intent).setup().get();

        // The reader's private rearCamera field is read by reflection, because the shadow needs
        // that instance to inject frames.
        Camera camera = ReflectionHelpers.getField(reader, "rearCamera");
        // The preview must be turned 90 degrees, for a portrait screen.
        assertEquals(90, shadowOf(camera).getDisplayOrientation());
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The preview must have at least 640x480 pixels.
        assertTrue(size.width * size.height >= 640 * 480);
        byte[] blank = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(blank, (byte) 200);
        // A uniform frame with no barcode in it is sent first, before the frame that holds the
        // code.
        shadowOf(camera).invokePreviewCallback(blank);
        byte[] frame = frameWithBarcode(code, size);

        // The result may not come from the first frame, so the same frame is sent again, with the
        // main looper drained and a 20 ms pause each round, for at most 10 seconds.
        long deadline = System.currentTimeMillis() + 10000;
        while (!reader.isFinishing() && System.currentTimeMillis() < deadline) {
            shadowOf(camera).invokePreviewCallback(frame);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(reader.isFinishing());
        // Finishing with a code must also release the camera.
        assertTrue(shadowOf(camera).isReleased());
        assertEquals(Activity.RESULT_OK, shadowOf(reader).getResultCode());
        Intent result = shadowOf(reader).getResultIntent();
        // The result is delivered to the caller by hand, since Robolectric does not pass it on.
        shadowOf(caller).receiveResult(request.intent, Activity.RESULT_OK, result);
        return result;
    }

    @Test
    public void scannedFiscalCodeFillsTheReportSearch() throws Exception {
        MedicalReportsSearchActivity search = Robolectric.buildActivity(MedicalReportsSearchActivity.class, new Intent()).setup().get();
        search.findViewById(R.id.btn_medical_reports_read_fiscal_code).performClick();

        Intent result = scan(search, "RSSMRA80A01G224K");

        assertEquals("RSSMRA80A01G224K", result.getStringExtra(BarCodeReaderActivity.EXTRA_READED_CODE));
        assertEquals("RSSMRA80A01G224K", ((EditText) search.findViewById(R.id.edt_medical_reports_fiscal_code)).getText().toString());
    }

    @Test
    public void leavingTheReaderWithoutAResultReleasesTheCamera() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<BarCodeReaderActivity> reader = Robolectric.buildActivity(BarCodeReaderActivity.class, new Intent()).setup();
        Camera camera = ReflectionHelpers.getField(reader.get(), "rearCamera");

        // With no frame sent, pausing, stopping and destroying the reader must still release the
        // camera.
        reader.pause().stop().destroy();

        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void deniedCameraCancelsTheReader() {
        BarCodeReaderActivity reader = Robolectric.buildActivity(BarCodeReaderActivity.class, new Intent()).setup().get();
        String[] asked = shadowOf(reader).getLastRequestedPermission().requestedPermissions;
        int code = shadowOf(reader).getLastRequestedPermission().requestCode;
        // Answers the reader's own request with the same code and permissions, but with a denial.
        reader.onRequestPermissionsResult(code, asked, new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});

        assertTrue(reader.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(reader).getResultCode());
    }

    @Test
    public void cancelledCameraRequestCancelsTheReader() {
        BarCodeReaderActivity reader = Robolectric.buildActivity(BarCodeReaderActivity.class, new Intent()).setup().get();
        // Empty arrays are what Android passes when a permission request is interrupted; the
        // reader must treat that as a refusal.
        reader.onRequestPermissionsResult(shadowOf(reader).getLastRequestedPermission().requestCode, new String[0], new int[0]);

        assertTrue(reader.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(reader).getResultCode());
    }
}
