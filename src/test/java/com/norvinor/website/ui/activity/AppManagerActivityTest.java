package com.norvinor.website.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.norvinor.website.R;
import com.norvinor.website.data.database.SuggestDao;
import com.norvinor.website.data.entity.AppEntity;
import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.settings.DownloadManager2;
import com.norvinor.website.testing.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AppManagerActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    /** The update notification's intent (NewHomeActivity): the manager on its update tab. */
    private static AppManagerActivity openUpdates() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppManagerActivity.class).putExtra("extra_type", 1);
        AppManagerActivity activity = Robolectric.buildActivity(AppManagerActivity.class, intent).setup().get();
        StubServerRule.await(() -> true);
        return activity;
    }

    @Test
    public void anIgnoredUpdateStaysIgnored() {
        AppPreferences.setUserIdentifier("10001");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // what the home screen's update check found: the catalogue's 2.1.0 of an installed game
        AppEntity update = new AppEntity();
        update.setAppId(1);
        update.setTitle("星海远航");
        update.setPackageName("org.sample.starvoyage");
        update.setVersionCode(21);
        DownloadManager2.setAppResults(Collections.singletonList(update));

        AppManagerActivity activity = openUpdates();
        assertEquals("共1个应用更新", ((TextView) activity.findViewById(R.id.tv_update_count)).getText().toString());
        activity.findViewById(R.id.tv_ignore_all).performClick();
        assertEquals("共0个应用更新", ((TextView) activity.findViewById(R.id.tv_update_count)).getText().toString());
        assertEquals("共1个已经忽略的更新", ((TextView) activity.findViewById(R.id.tv_ignore_header)).getText().toString());

        // the next visit finds it among the ignored ones, once the ignore is stored (type 3: an ignored update)
        assertTrue("the ignore is stored", StubServerRule.await(() -> SuggestDao.hasSuggestion(RuntimeEnvironment.getApplication(), 1, 3)));
        AppManagerActivity again = openUpdates();
        assertEquals("共1个已经忽略的更新", ((TextView) again.findViewById(R.id.tv_ignore_header)).getText().toString());
    }
}
