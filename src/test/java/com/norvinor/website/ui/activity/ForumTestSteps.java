/*
 * Static helpers that the forum tests and other UI tests share. signIn rebuilds the app state left
 * after a login from the user's record in the stub store, including the moderator rights of each
 * board. laidOut, texts, shows, find and item walk view trees to read only visible text, laying
 * out each RecyclerView 1080 pixels wide so that its rows exist. follow builds the activity that
 * was started last, and toast reads the latest toast's text. None of the helpers waits; callers
 * poll them through StubServerRule.await.
 */
package com.norvinor.website.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.norvinor.website.AppApplication;
import com.norvinor.website.data.entity.ModeratorAuthorityType;
import com.norvinor.website.data.entity.UserEntity;
import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.testing.StubServerRule;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The steps the forum tests share: a signed-in user, what a list shows, the last toast. */
public final class ForumTestSteps {

    /**
     * User ids of the seeded users in the stub store's "users".
     */
    static final String PLAYER = "10001";
    static final String MODERATOR = "10002";

    private ForumTestSteps() {
    }

    /**
     * The user signed in as the app leaves it after login and the home screen's user-info call:
     * the identifier and nickname stored, the user entity kept by the application, and the
     * moderator rights of the user's boards stored as the home screen stores them.
     */
    static void signIn(StubServerRule server, String userId) throws Exception {
        // The id must exist in the store, because a missing user makes find return null and the
        // next line but one throw.
        JSONObject user = server.store().find("users", "UserId", userId);
        AppPreferences.setUserIdentifierDeprecated(userId);
        AppPreferences.setUserNickName(user.getString("NickName"));
        // Removing Password from the clone leaves the stored user record intact.
        JSONObject profile = (JSONObject) user.clone();
        profile.remove("Password");
        UserEntity entity = new UserEntity();
        entity.parseEntity(profile.toJSONString());
        AppApplication.getInstance().setUserEntity(entity);
        // Rights are cleared first, so an earlier signIn in the same test leaves no rights behind.
        AppPreferences.clearModeratorAuthorities();
        JSONArray boards = user.getJSONArray("BBsAdmin");
        // A user without "BBsAdmin" is treated as moderating no board.
        for (Object entry : boards == null ? new JSONArray() : boards) {
            JSONObject board = (JSONObject) entry;
            // The default permission string and the board's "Authority" are joined and split on
            // '|'. Empty pieces are skipped, so a joined string such as "1||3" stores rights 1 and
            // 3. A non-numeric piece would make parseInt throw.
            for (String type : (ModeratorAuthorityType.getDefaultPermission() + board.getString("Authority")).split("\\|")) {
                if (!type.isEmpty()) {
                    AppPreferences.setModeratorAuthority(board.getString("SessionId"), Integer.parseInt(type));
                }
            }
        }
    }

    /** The list laid out on a phone-sized screen, so that its rows exist as a user sees them. */
    static <T extends View> T laidOut(T list) {
        return laidOut(list, 1920);
    }

    /** The list laid out phone-wide and the given height tall (a taller one makes more of its rows). */
    static <T extends View> T laidOut(T list, int height) {
        // EXACTLY specs force the size to exactly 1080 by the given height, so a RecyclerView
        // creates the rows that fit inside it.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, height);
        return list;
    }

    /** The texts of the shown text views under a view (a list is laid out first). */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // An invisible or gone view and its whole subtree add nothing, just as a user would not
        // see them.
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof RecyclerView) {
            // A RecyclerView has children only after layout, so it is laid out at the 1920 default
            // on every call before its children are read.
            laidOut((RecyclerView) view);
        }
        if (view instanceof TextView) {
            // A view can be both a TextView and a ViewGroup, and texts come out in depth-first
            // order.
            out.add(String.valueOf(((TextView) view).getText()));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    public static boolean shows(View root, String text) {
        // Only a whole-text match counts; a substring does not.
        return texts(root).contains(text);
    }

    static boolean shows(android.app.Activity activity, String text) {
        return shows(activity.getWindow().getDecorView(), text);
    }

    /** The first shown text view under a view that reads the text (null when none does). */
    public static View find(View view, String text) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Unlike texts, find does not lay out lists, so it only sees rows that already exist.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The list item (a RecyclerView's child) that shows the text. */
    static View item(View root, String text) {
        View view = find(root, text);
        // Climbs to the direct child of a RecyclerView. The result is null when the text is not
        // found or when it lies outside any list.
        while (view != null && !(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** The screen the activity started last, checked to be of the type, and built. */
    static <T extends android.app.Activity> T follow(android.app.Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // If nothing was started, next is null and this line throws.
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** The text of the last toast shown (the app's toasts are text views of their own). */
    public static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        // When the toast has a custom TextView view, its text is read from there. Otherwise the
        // text that the shadow recorded is used.
        return toast.getView() instanceof TextView ? ((TextView) toast.getView()).getText().toString()
                : ShadowToast.getTextOfLatestToast();
    }
}
