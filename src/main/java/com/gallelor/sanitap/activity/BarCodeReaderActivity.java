/*
 * Opens the rear camera once the camera permission is granted, shows its preview and scans frames
 * for one-dimensional barcodes, returning the first decoded text to the caller as the READED_CODE
 * extra with RESULT_OK. Preview frames arrive in onPreviewFrame, which hands them to a single
 * background DecodeAsyncTask that decodes one frame at a time and publishes each outcome on the UI
 * thread. The first non-null result cancels the task and finishes the activity. A refused
 * permission, no rear camera or an error opening it end with RESULT_CANCELED, and finish releases
 * the decoder, focus timer and camera.
 */
package com.gallelor.sanitap.activity;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.oned.MultiFormatOneDReader;
import com.gallelor.sanitap.R;
import com.gallelor.sanitap.support.CameraPreview;
import com.gallelor.sanitap.support.utils.PermissionUtils;
import com.gallelor.sanitap.support.utils.RapidAlertDialog;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class BarCodeReaderActivity extends Activity implements Camera.PreviewCallback {

    public static final String EXTRA_READED_CODE = "READED_CODE";

    private static final String LOG_TAG = BarCodeReaderActivity.class.getSimpleName();

    Camera rearCamera;
    CameraPreview cameraPreview;
    FrameLayout layCameraPreview;
    DecodeAsyncTask decodeAsyncTask;
    Timer autoFocusTimer;

    /**
     * One reader shared by the decode loop; with no hints it tries each one-dimensional format it
     * knows, and it is reset after every frame.
     */
    private final MultiFormatOneDReader multiFormatReader = new MultiFormatOneDReader(null);

    /**
     * Minimum preview area in pixels (307200); the smallest supported preview size at least this
     * large is chosen.
     */
    private static final int SCAN_MINIMUN_RES = 640 * 480;

    /**
     * onCreate
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bar_code_reader);

        /* Initialize toolbar */
        /* ActionBar CustomObejctDisplay */
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        final View mActionBarView = getLayoutInflater().inflate(R.layout.action_bar_only_title, null);
        actionBar.setCustomView(mActionBarView);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.service_color_1)));
        TextView _txtTitle = (TextView) mActionBarView.findViewById(R.id.txt_title);
        _txtTitle.setText("Inqudra il codice a barre");

        /* Check for permission */
        PermissionUtils.checkPermissions(this, new String[]{Manifest.permission.CAMERA}, new PermissionUtils.PermissionListener() {

            @Override
            public void permissionGranted(boolean granted) {

                if (granted) {

                    // search for the rear facing camera
                    int cameraNumber = Camera.getNumberOfCameras();
                    Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                    // Uses the first back-facing camera found; the break at the end of its branch
                    // stops the search once that camera is set up.
                    for (int i = 0; i < cameraNumber; i++) {
                        Camera.getCameraInfo(i, cameraInfo);
                        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                            try {
                                rearCamera = Camera.open(i);
                            } catch (Exception e) {
                                Log.e(LOG_TAG, "Opening camera", e);
                                // The dialog keeps the activity open until the user taps OK, then
                                // finishes with RESULT_CANCELED; the return leaves the whole
                                // listener, so no preview is built.
                                RapidAlertDialog.AlertDialogWithMessage(BarCodeReaderActivity.this, "Errore", "Non riesco a connettermi alla camera", null, "OK", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {

                                        BarCodeReaderActivity.this.setResult(RESULT_CANCELED);
                                        BarCodeReaderActivity.this.finish();
                                    }

                                });
                                return;
                            }
                            // set params
                            rearCamera.setDisplayOrientation(90);
                            Camera.Parameters parameters = rearCamera.getParameters();
                            List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
                            // Sorts sizes by area, smallest first, so the loop below can take the
                            // first one that is large enough.
                            Collections.sort(sizes, new Comparator<Camera.Size>() {
                                @Override
                                public int compare(Camera.Size lhs, Camera.Size rhs) {
                                    int lhsArea = lhs.width * lhs.height;
                                    int rhsArea = rhs.width * rhs.height;
                                    return lhsArea - rhsArea;
                                }
                            });


                            // Starts from the largest size as a fallback and takes the smallest of
                            // at least 640x480 instead: with 320x240, 640x480 and 1280x720 it
                            // picks 640x480, and with only 176x144 and 320x240 it keeps 320x240.
                            Camera.Size size = sizes.get(sizes.size() - 1);
                            for (Camera.Size s : sizes) {
                                if (s.width * s.height >= BarCodeReaderActivity.SCAN_MINIMUN_RES) {

                                    size = s;
                                    break;
                                }
                            }
                            parameters.setPreviewSize(size.width, size.height);
                            // Focus mode preference is auto, then continuous picture, then macro,
                            // with fixed as the last resort.
                            if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                            } else if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                            } else if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_MACRO)) {
                                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_MACRO);
                            } else {
                                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_FIXED);
                            }
                            rearCamera.setParameters(parameters);
                            break;
                        }
                    }
                    // Check if camera is opened
                    if (rearCamera == null) {
                        BarCodeReaderActivity.this.setResult(RESULT_CANCELED);
                        BarCodeReaderActivity.this.finish();
                        return;
                    }
                    cameraPreview = new CameraPreview(BarCodeReaderActivity.this, rearCamera);
                    // This activity receives each preview frame, which is what feeds the decoder.
                    cameraPreview.setPreviewCallback(BarCodeReaderActivity.this);
                    layCameraPreview = (FrameLayout) findViewById(R.id.lay_camera_preview);
                    layCameraPreview.addView(cameraPreview);
                    // On Samsung devices focus is driven by a timer: 200 ms after setup a Timer
                    // starts, calling autoFocus after 100 ms and then every 500 ms; the check
                    // inside skips starting it if the activity is already closing.
                    if (Build.MANUFACTURER.equalsIgnoreCase("SAMSUNG")) {
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {

                                if (isFinishing() || isDestroyed()) {
                                    return;
                                }
                                autoFocusTimer = new Timer();
                                autoFocusTimer.schedule(new TimerTask() {

                                    @Override
                                    public void run() {

                                        // Runs on the timer thread; any exception is logged and
                                        // the timer keeps firing.
                                        try {
                                            rearCamera.autoFocus(null);
                                        } catch (Exception e) {
                                            // This Phone Does not support autofocus
                                            Log.e("Camera", "This phone does not support autofocus");
                                        }
                                    }
                                }, 100, 500);
                            }
                        }, 200);
                    }
                } else {

                    BarCodeReaderActivity.this.setResult(RESULT_CANCELED);
                    BarCodeReaderActivity.this.finish();

                }
            }

        });
    }

    /**
     * onRequestPermissionsResult
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtils.managePermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * finish
     */
    @Override
    public void finish() {

        // Close the decoder
        if (decodeAsyncTask != null) {

            // Only a running task is cancelled; cancel(true) makes isCancelled return true, which
            // ends the doInBackground loop.
            if (decodeAsyncTask.getStatus() == DecodeAsyncTask.Status.RUNNING) {

                decodeAsyncTask.cancel(true);
            }
        }

        // Stop the scan
        if (rearCamera != null) {

            // The timer is stopped before the camera is released so later ticks do not keep
            // calling autoFocus on it.
            if (autoFocusTimer != null) {
                autoFocusTimer.cancel();
                autoFocusTimer.purge();
            }
            rearCamera.stopPreview();
            cameraPreview.releaseCamera();
        }
        super.finish();
    }

    /**
     * onDestroy: an activity that goes without finish(), as on a rotation, releases the decoder,
     * the focus timer and the camera here.
     */
    @Override
    protected void onDestroy() {

        // Skipped when finishing, because finish has already done this cleanup.
        if (!isFinishing()) {
            if (decodeAsyncTask != null) {
                decodeAsyncTask.cancel(true);
            }
            if (autoFocusTimer != null) {
                autoFocusTimer.cancel();
            }
            if (rearCamera != null) {
                rearCamera.stopPreview();
                cameraPreview.releaseCamera();
            }
        }
        super.onDestroy();
    }

    /**
     * onPreviewFrame
     *
     * @param data
     * @param camera
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {

        if (data == null) {
            return;
        }
        // The decoder task is created on the first frame, taking the current preview size so it
        // knows the frame dimensions.
        if (decodeAsyncTask == null) {
            Camera.Size size = camera.getParameters().getPreviewSize();
            decodeAsyncTask = new DecodeAsyncTask(size.width, size.height);
            decodeAsyncTask.execute();
        }
        // A frame is handed over only while the task is idle; frames arriving during a decode are
        // dropped, so at most one buffer is pending.
        if (!decodeAsyncTask.isComputing()) {
            decodeAsyncTask.setBuffer(data);
        }
    }


    /**
     * DecodeAsyncTask
     */
    private class DecodeAsyncTask extends AsyncTask<Void, com.google.zxing.Result, Void> {

        /**
         * Source, binarizer, bitmap and rawResult are used only on the background thread; buffer
         * and isComputing are volatile because the UI thread also writes or reads them.
         */
        private PlanarYUVLuminanceSource source;
        HybridBinarizer binarizer;
        BinaryBitmap bitmap;
        com.google.zxing.Result rawResult = null;
        private volatile boolean isComputing;
        private volatile byte buffer[];
        private int width;
        private int height;

        public synchronized boolean isComputing() {
            return this.isComputing;
        }

        public void setBuffer(byte[] buffer) {
            this.buffer = buffer;
        }

        private DecodeAsyncTask(int w, int h) {
            width = w;
            height = h;
        }

        protected Void doInBackground(Void... unused) {
            // Polls for a buffer until cancelled; each frame is wrapped as a full-frame luminance
            // source (offset 0,0, full width and height, not mirrored), binarized and decoded.
            while (!isCancelled()) {
                if (buffer != null) {
                    isComputing = true;
                    source = new PlanarYUVLuminanceSource(buffer, width, height, 0, 0, width,
                            height, false);
                    if (source != null) {
                        binarizer = new HybridBinarizer(source);
                        bitmap = new BinaryBitmap(binarizer);
                        try {
                            // A ReaderException means no barcode in this frame and is ignored;
                            // rawResult then keeps its previous value, which is null until a code
                            // is first found.
                            rawResult = multiFormatReader.decode(bitmap);
                        } catch (ReaderException re) {

                        } finally {
                            multiFormatReader.reset();
                        }
                    }
                    // Publishes the outcome, then clears the buffer and the busy flag, which lets
                    // onPreviewFrame pass in the next frame.
                    publishProgress(rawResult);
                    buffer = null;
                    isComputing = false;
                }
            }
            return null;
        }

        protected void onProgressUpdate(com.google.zxing.Result... rawResult) {
            // Only the last published value is checked; null means the frame held no code and
            // scanning goes on.
            if (rawResult[rawResult.length - 1] != null) {

                // Cancelling ends the decode loop, so no further frames are decoded while the
                // activity closes.
                cancel(true);

                // Send back the readed code
                Intent returnIntent = new Intent();
                returnIntent.putExtra(EXTRA_READED_CODE, rawResult[rawResult.length - 1].getText());
                setResult(RESULT_OK,returnIntent);
                BarCodeReaderActivity.this.finish();
            }
        }
    }
}
