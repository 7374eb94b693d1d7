/*
 * Gets account tests past the slider captcha and the SMS check by reading the answers the stub
 * server stored. slideCaptcha waits for the latest dialog to show a SeekBar. It then turns the
 * gap's X for this device's serial into seek-bar progress and plays a press, a move and a release
 * on the bar's own listener. smsCode reads the code stored for a phone number. Both fail the test
 * through an assertion when the store holds nothing.
 */
package com.norvinor.website.ui.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.alibaba.fastjson.JSONObject;
import com.norvinor.website.testing.StubServerRule;
import com.norvinor.website.util.dialog.DeviceUtils2;

import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

/** The steps the account tests share: what a user does in the slider captcha, and the SMS code. */
final class AccountTestSteps {

    /**
     * Only static steps live here, so no instance is ever made.
     */
    private AccountTestSteps() {
    }

    /**
     * Slides the captcha piece onto the gap the server drew (the gap's place read from the store)
     * and lets go, as a user does.
     */
    static void solveCaptcha(StubServerRule server) {
        // An offset of zero lands the piece exactly on the gap's stored X.
        slideCaptcha(server, 0);
    }

    /** Lets go of the captcha piece the given image pixels right of the gap (left, when negative). */
    static void slideCaptcha(StubServerRule server, int offset) {
        // The dialog opens after the tap that asked for it, so the lookups below must wait until
        // the dialog shows a SeekBar, or they would run on null.
        assertTrue("the captcha shows", StubServerRule.await(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing() && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), SeekBar.class) != null));
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog.getWindow().getDecorView();
        SeekBar seekBar = find(root, SeekBar.class);
        // The first FrameLayout whose first child is an ImageView. Child 0 is the full image with
        // the gap and child 1 is the sliding piece, so the casts below depend on that order.
        FrameLayout frame = find(root, FrameLayout.class, ImageView.class);
        ImageView shadow = (ImageView) frame.getChildAt(0);
        ImageView block = (ImageView) frame.getChildAt(1);
        // The server keys captchas by the device serial, so the entry is read under the same
        // serial the app sends.
        JSONObject captcha = server.store().object("captchas").getJSONObject(DeviceUtils2.getSerial());
        assertNotNull(captcha);
        // On-screen pixels per bitmap pixel: for example, a 600 px wide view showing a 300 px
        // bitmap gives 2.
        float scale = shadow.getWidth() / (float) ((BitmapDrawable) shadow.getDrawable()).getBitmap().getWidth();
        // The piece can move only as far as the image's width minus its own width, and the bar's
        // full range maps onto that distance.
        float travel = shadow.getWidth() - block.getWidth();
        // With X 100, offset 0, scale 2, a 600 px image and a 100 px piece (travel 500) and a max
        // of 100: 100 × 2 / 500 × 100 = 40.
        int progress = Math.round((captcha.getIntValue("X") + offset) * scale / travel * seekBar.getMax());
        // setProgress from code reports only a progress change, so the start and stop callbacks a
        // finger's press and release deliver are called by hand around it.
        SeekBar.OnSeekBarChangeListener listener = listenerOf(seekBar);
        listener.onStartTrackingTouch(seekBar);
        seekBar.setProgress(progress);
        listener.onStopTrackingTouch(seekBar);
    }

    /** The SMS code the server issued to the phone. */
    static String smsCode(StubServerRule server, String phone) {
        // The first sms_codes entry whose PhoneNumber matches; when none matches, null fails the
        // assertion with the phone in the message.
        JSONObject entry = server.store().find("sms_codes", "PhoneNumber", phone);
        assertNotNull("a code was sent to " + phone, entry);
        return entry.getString("VerifyCode");
    }

    private static SeekBar.OnSeekBarChangeListener listenerOf(SeekBar seekBar) {
        try {
            // getDeclaredField looks only at fields SeekBar itself declares, and the listener has
            // no public getter.
            Field field = SeekBar.class.getDeclaredField("mOnSeekBarChangeListener");
            field.setAccessible(true);
            return (SeekBar.OnSeekBarChangeListener) field.get(seekBar);
        } catch (ReflectiveOperationException e) {
            // A missing field fails the test as an assertion rather than as a checked exception.
            throw new AssertionError(e);
        }
    }

    private static <T extends View> T find(View view, Class<T> type) {
        return find(view, type, null);
    }

    /** The first view of the type (holding a child of the given type, when one is named). */
    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View view, Class<T> type, Class<? extends View> child) {
        // Depth-first and pre-order, so a matching parent wins over its children. The child test
        // looks only at the first child, and a group with no children never matches when a child
        // type is named.
        if (type.isInstance(view) && (child == null || (view instanceof ViewGroup
                && ((ViewGroup) view).getChildCount() > 0 && child.isInstance(((ViewGroup) view).getChildAt(0))))) {
            return (T) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, child);
                if (found != null) {
                    return found;
                }
            }
        }
        // Reached when neither the view nor anything under it matches.
        return null;
    }
}
