/*
 * Runs the scan screen's decode loop between the main thread and one background thread. The
 * constructor sets the reader's hints, starts the decode thread, starts the camera preview and
 * asks for the first frame. Each frame is decoded on the decode handler, and the outcome comes
 * back to this handler as a success or failure message. A failure asks for the next frame, so only
 * one frame is in flight at a time; a success stops the loop and hands the result to the activity.
 * quitSynchronously ends the loop and the thread.
 */
package com.norvinor.website.zxing.decoding;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.norvinor.website.scan.camera.CameraManager;
import com.norvinor.website.ui.activity.MipcaActivityCapture;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;

/**
 * 扫描页的消息处理：启动预览，把预览帧交给解码线程，解码成功后把结果交给扫描页
 * <p>
 * Frames are decoded one at a time on a background thread; a frame without a code asks the
 * camera for the next one.
 */
public final class CaptureActivityHandler extends Handler {

    /**
     * MSG_DECODE goes to the decode handler; the other two codes are posted back to this handler
     * by decode.
     */
    private static final int MSG_DECODE = 1;
    private static final int MSG_DECODE_SUCCEEDED = 2;
    private static final int MSG_DECODE_FAILED = 3;

    private final MipcaActivityCapture activity;
    private final HandlerThread decodeThread;
    private final Handler decodeHandler;
    private final MultiFormatReader reader = new MultiFormatReader();
    /**
     * Cleared on the first success and by quitSynchronously; once false, handleMessage ignores
     * every message, so no further frame is requested.
     */
    private boolean running = true;

    public CaptureActivityHandler(MipcaActivityCapture activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
        // Bound to the main looper, so results reach the activity on the UI thread whichever
        // thread builds this handler.
        super(Looper.getMainLooper());
        this.activity = activity;
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // A null or empty format list leaves POSSIBLE_FORMATS unset, so the reader tries every
        // format it knows; a null character set likewise adds no hint.
        if (decodeFormats != null && !decodeFormats.isEmpty()) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        }
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        // Hints are set once, before the decode thread starts; decodeWithState reuses them for
        // every frame.
        reader.setHints(hints);
        decodeThread = new HandlerThread("decode");
        decodeThread.start();
        // Expects the frame bytes in obj and the width and height in arg1 and arg2; other message
        // codes are ignored.
        decodeHandler = new Handler(decodeThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_DECODE) {
                    decode((byte[]) msg.obj, msg.arg1, msg.arg2);
                }
            }
        };
        CameraManager.get().startPreview();
        restartPreviewAndDecode();
    }

    /**
     * Runs on the decode thread. A ReaderException (no code found, checksum or format fault) or a
     * RuntimeException leaves result null and counts as a failure, so the loop moves on to the
     * next frame instead of stopping.
     */
    private void decode(byte[] data, int width, int height) {
        Result result = null;
        try {
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(
                    CameraManager.get().buildLuminanceSource(data, width, height)));
            result = reader.decodeWithState(bitmap);
        } catch (ReaderException | RuntimeException ignored) {
        } finally {
            // Clears what decodeWithState kept from this frame, whether or not it decoded.
            reader.reset();
        }
        if (result != null) {
            // Posted to this handler, so the activity is called on the main thread, not on the
            // decode thread.
            obtainMessage(MSG_DECODE_SUCCEEDED, result).sendToTarget();
        } else {
            obtainMessage(MSG_DECODE_FAILED).sendToTarget();
        }
    }

    @Override
    public void handleMessage(Message msg) {
        if (!running) {
            return;
        }
        if (msg.what == MSG_DECODE_SUCCEEDED) {
            // Cleared before the hand-over so that a failure message still queued cannot request
            // another frame.
            running = false;
            // No picture of the frame is passed; the activity receives a null bitmap.
            activity.handleDecode((Result) msg.obj, (Bitmap) null);
        } else if (msg.what == MSG_DECODE_FAILED) {
            // Sends the next frame to the decode handler, which keeps one frame in flight.
            CameraManager.get().requestPreviewFrame(decodeHandler, MSG_DECODE);
        }
    }

    /**
     * Requests one frame, starts focusing and redraws the viewfinder; it is called once, from the
     * constructor.
     */
    private void restartPreviewAndDecode() {
        CameraManager.get().requestPreviewFrame(decodeHandler, MSG_DECODE);
        CameraManager.get().requestAutoFocus();
        activity.drawViewfinder();
    }

    /**
     * Stops the preview and the decoding thread; pending results are dropped.
     */
    public void quitSynchronously() {
        // Cleared first so that any message arriving while the camera and thread stop is ignored.
        running = false;
        CameraManager.get().stopPreview();
        decodeThread.quit();
        try {
            // Waits at most 500 ms for the decode thread to end; an interrupt only cuts the wait
            // short.
            decodeThread.join(500L);
        } catch (InterruptedException ignored) {
        }
        // Done after the join so that results posted by the last decode are dropped as well.
        removeMessages(MSG_DECODE_SUCCEEDED);
        removeMessages(MSG_DECODE_FAILED);
    }
}
