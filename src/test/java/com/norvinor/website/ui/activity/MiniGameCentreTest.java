/*
 * Runs the mini-game centre: it waits for three seeded games to appear, opens one, grants the
 * permissions it asks for, and checks the game page loads and then shows in recent play. find
 * searches the view tree for a visible TextView with exact text, optionally only inside a given
 * container. The flow goes from a tap on the game's list row, to PermissionRequestActivity, to the
 * SDK's H5GameActivity. Unqualified R here is the game SDK's resource class, so app ids are
 * written out in full.
 */
package com.norvinor.website.ui.activity;

import static com.norvinor.website.ui.activity.UserTaps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.cmcm.cmgame.R;
import com.cmcm.cmgame.activity.H5GameActivity;
import com.cmcm.cmgame.activity.PermissionRequestActivity;
import com.norvinor.website.testing.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MiniGameCentreTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    /** The text view under root (inside the view with the given id, when not 0) showing text. */
    private static TextView find(View root, int within, String text) {
        if (within != 0) {
            root = root.findViewById(within);
        }
        // isShown makes hidden copies of a title, such as rows on an unselected page, not count as
        // a match.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isShown()) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), 0, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void theCentreListsTheSeededGamesOpensOneAndShowsItInRecentPlay() {
        BQMiniGameCentreActivity centre = Robolectric.buildActivity(BQMiniGameCentreActivity.class).setup().get();
        View page = centre.findViewById(com.norvinor.website.R.id.game_view);
        assertTrue("the games show", StubServerRule.await(() -> find(page, 0, "2048") != null
                && find(page, 0, "贪吃蛇") != null && find(page, 0, "俄罗斯方块") != null));

        View row = find(page, 0, "贪吃蛇");
        // The row view whose parent is the RecyclerView is the item view, so the tap lands on the
        // whole row rather than only on its title.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        tap(row);
        // The games' permissions are asked for first; the user allows them.
        Intent ask = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        PermissionRequestActivity permissions = Robolectric.buildActivity(PermissionRequestActivity.class, ask).setup().get();
        String[] asked = shadowOf(permissions).getLastRequestedPermission().requestedPermissions;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        // Granting in the shadow package manager alone does not call back into the activity, so
        // the result callback is invoked by hand with request code 1 and two grants. This lets it
        // go on to start the game.
        permissions.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(H5GameActivity.class.getName(), next.getComponent().getClassName());
        H5GameActivity game = Robolectric.buildActivity(H5GameActivity.class, next).setup().get();
        // The web view is the first child of the first child of the content view; the path depends
        // on the SDK's game layout.
        WebView webView = (WebView) ((ViewGroup) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        assertTrue(shadowOf(webView).getLastLoadedUrl().endsWith("/cmgame/snake/index.html"));

        // One second of main-looper time lets the centre update its recent-play list after the
        // game starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue("recent play shows it", find(page, R.id.cmgame_sdk_recent_play_recyclerView, "贪吃蛇") != null);
    }
}
