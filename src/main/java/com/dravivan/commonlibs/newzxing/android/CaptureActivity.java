/*
 * Scans a QR code from live camera frames or from a picked image, and finishes with the decoded
 * text. When a camera exists, onCreate starts a decode thread. The camera is opened once the
 * surface exists and the activity is resumed, and closed on pause or when the surface goes away.
 * Frames are pulled one at a time: each is decoded on the decode thread and the outcome is posted
 * back to the main thread, which either delivers the text or asks for the next frame. A picked
 * image is decoded on the main thread in onActivityResult. The done flag, set by the first
 * delivery, stops further frames and camera openings.
 */
package com.dravivan.commonlibs.newzxing.android;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.dravivan.commonlibs.R;
import com.dravivan.commonlibs.baseui.BaseActivity;
import com.dravivan.commonlibs.utils.ToastUtils;
import com.dravivan.commonlibs.widget.TitleModule;
import com.dravivan.sdklib.yueyunsdk.utils.YLog;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.InputStream;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * The QR scanner. Where the device has a camera it shows the camera's preview and decodes its
 * frames with ZXing; on any device an image can be picked instead and is decoded the same way.
 * The text read is returned with RESULT_OK in the extra {@link #EXTRA_RESULT} (callers start it
 * for request 201 and hand the Intent to QRCodeResultHelper).
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback {
    /** The text of the code read. */
    public static final String EXTRA_RESULT = "result";
    private static final int REQ_PICK_IMAGE = 1;
    /**
     * Longest side, in pixels, a picked image may keep after downsampling in decodeImage; this
     * bounds the pixel array that decodeBitmap allocates.
     */
    private static final int MAX_IMAGE_SIDE = 1024;

    private SurfaceView surfaceView;
    private TextView hintView;
    private Camera camera;
    /**
     * True between surfaceCreated and surfaceDestroyed; onResume opens the camera only while it
     * holds, because the preview needs a live surface.
     */
    private boolean surfaceReady;
    /**
     * Set once by deliver; after that no camera is opened, no frame is requested and no second
     * result is returned.
     */
    private volatile boolean done;
    /**
     * Made only when a camera exists; ZXing decodes frames on its looper, so the main thread stays
     * free.
     */
    private HandlerThread decodeThread;
    private Handler decodeHandler;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Shared by every decode call on both threads; it is filled once in the static block and only
     * read afterwards.
     */
    private static final Map<DecodeHintType, Object> HINTS = new EnumMap<>(DecodeHintType.class);

    static {
        HINTS.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        HINTS.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        HINTS.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_capture);
        TitleModule title = new TitleModule(findViewById(R.id.title_container));
        title.setActionTitle(getString(R.string.capture_title));
        title.showActionLeftIcon(true);
        title.setLeftEvent(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        surfaceView = (SurfaceView) findViewById(R.id.capture_surface);
        hintView = (TextView) findViewById(R.id.capture_hint);
        findViewById(R.id.capture_pick).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickImage();
            }
        });
        // Without a camera the preview is hidden and no decode thread is made, so picking an image
        // is the only way to scan.
        if (hasCamera()) {
            hintView.setText(R.string.capture_hint);
            surfaceView.getHolder().addCallback(this);
            decodeThread = new HandlerThread("qr-decode");
            decodeThread.start();
            decodeHandler = new Handler(decodeThread.getLooper());
        } else {
            surfaceView.setVisibility(View.INVISIBLE);
            hintView.setText(R.string.capture_no_camera);
        }
    }

    private boolean hasCamera() {
        try {
            // Needs both the feature flag and a nonzero camera count; a runtime failure in either
            // check counts as no camera.
            return getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)
                    && Camera.getNumberOfCameras() > 0;
        } catch (RuntimeException e) {
            return false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On first start the surface is not ready yet, so surfaceCreated opens the camera instead;
        // after a pause, this path reopens it.
        if (surfaceReady) {
            openCamera(surfaceView.getHolder());
        }
    }

    @Override
    protected void onPause() {
        // Releases the camera before pausing so it is not held while the activity is in the
        // background.
        closeCamera();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (decodeThread != null) {
            decodeThread.quit();
        }
        super.onDestroy();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        openCamera(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        closeCamera();
    }

    private void openCamera(SurfaceHolder holder) {
        // Both onResume and surfaceCreated lead here, so an open camera is not opened twice, and
        // none is opened after a result.
        if (camera != null || done) {
            return;
        }
        try {
            camera = Camera.open();
            if (camera == null) {
                hintView.setText(R.string.capture_no_camera);
                return;
            }
            Camera.Parameters params = camera.getParameters();
            // Continuous focus is set only when the camera lists it, since an unsupported mode
            // makes setParameters throw.
            if (params.getSupportedFocusModes() != null
                    && params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(params);
            }
            // Rotates only the on-screen preview; the bytes handed to the preview callback keep
            // the sensor's orientation.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(holder);
            camera.startPreview();
            // Starts the frame loop, and restarts it after a pause, because closeCamera cleared
            // the pending callback.
            requestFrame();
        } catch (Exception e) {
            YLog.e(e);
            // Any failure while opening or configuring releases what was opened and shows the
            // no-camera hint.
            closeCamera();
            hintView.setText(R.string.capture_no_camera);
        }
    }

    private void closeCamera() {
        if (camera != null) {
            try {
                // Clears a pending one-shot callback so no frame arrives for a released camera; a
                // failed stopPreview is logged and release still happens.
                camera.setPreviewCallback(null);
                camera.stopPreview();
            } catch (RuntimeException e) {
                YLog.e(e);
            }
            camera.release();
            camera = null;
        }
    }

    /** Asks the camera for one frame; each frame that holds no code asks for the next one. */
    private void requestFrame() {
        // The loop ends here once the camera is closed or a result was delivered.
        if (camera == null || done) {
            return;
        }
        // A one-shot callback keeps at most one frame in decoding; the next frame is asked for
        // only after this frame's outcome reaches the main thread.
        camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(final byte[] data, Camera cam) {
                Camera.Size size;
                try {
                    // The byte array carries no dimensions, so the size is read for each frame; if
                    // this read fails, the frame is dropped.
                    size = cam.getParameters().getPreviewSize();
                } catch (RuntimeException e) {
                    return;
                }
                final int w = size.width;
                final int h = size.height;
                decodeHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // In the camera's default YUV layout the first w×h bytes are brightness,
                        // so the whole frame is read as luminance without cropping.
                        final String text = decode(new PlanarYUVLuminanceSource(data, w, h, 0, 0, w, h, false));
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (text != null) {
                                    deliver(text);
                                } else {
                                    requestFrame();
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    private void pickImage() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            startActivityForResult(Intent.createChooser(intent, getString(R.string.capture_pick)), REQ_PICK_IMAGE);
        } catch (RuntimeException e) {
            YLog.e(e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a result without a URI is ignored; an image with no readable code
        // shows a toast and leaves the scanner open.
        if (requestCode == REQ_PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            String text = decodeImage(data.getData());
            if (text != null) {
                deliver(text);
            } else {
                ToastUtils.showMessage(getString(R.string.capture_not_found));
            }
        }
    }

    /** The text of the QR code in the image, or null. */
    String decodeImage(Uri uri) {
        try {
            // The first pass reads only the dimensions and allocates no pixels; decoding consumes
            // the stream, so it is reopened for the second pass.
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            InputStream in = getContentResolver().openInputStream(uri);
            try {
                BitmapFactory.decodeStream(in, null, bounds);
            } finally {
                if (in != null) {
                    in.close();
                }
            }
            // Doubles the sample until both sides fit. For a 4000×3000 image, samples 1 and 2
            // leave widths 4000 and 2000, so the sample becomes 4, giving about 1000×750. If the
            // bounds could not be read, the sides are -1 and the sample stays 1.
            int sample = 1;
            while (bounds.outWidth / sample > MAX_IMAGE_SIDE || bounds.outHeight / sample > MAX_IMAGE_SIDE) {
                sample *= 2;
            }
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = sample;
            in = getContentResolver().openInputStream(uri);
            Bitmap bitmap;
            try {
                bitmap = BitmapFactory.decodeStream(in, null, opts);
            } finally {
                if (in != null) {
                    in.close();
                }
            }
            if (bitmap == null) {
                return null;
            }
            return decodeBitmap(bitmap);
        } catch (Exception e) {
            YLog.e(e);
            return null;
        }
    }

    /** The text of the QR code in the bitmap, or null. */
    public static String decodeBitmap(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // One int per pixel: a 1000×750 bitmap needs 750,000 entries, about 3 MB.
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        return decode(new RGBLuminanceSource(w, h, pixels));
    }

    private static String decode(LuminanceSource source) {
        // A fresh reader for each call lets the decode thread and the main thread decode at the
        // same time without sharing reader state.
        MultiFormatReader reader = new MultiFormatReader();
        try {
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)), HINTS);
            return result.getText();
        } catch (ReaderException e) {
            return null;
        } finally {
            reader.reset();
        }
    }

    private void deliver(String text) {
        // Delivery happens only once, even if a frame and a picked image both yield text.
        if (done) {
            return;
        }
        done = true;
        closeCamera();
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_RESULT, text));
        finish();
    }
}
