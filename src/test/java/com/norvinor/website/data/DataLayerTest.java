/*
 * Exercises the local stores through the same static helpers that screens call. DownloadDao writes
 * go to the provider and are read back with DownloadManager2. The marks depend on the signed-in
 * identifier. The launch log goes through the Room DAO. The async helpers return before the write
 * lands, so each check polls with StubServerRule.await until the condition holds or ten seconds
 * pass. Only the launch log calls are checked without polling.
 */
package com.norvinor.website.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.norvinor.core.manager.account.AccountInfoManager;
import com.norvinor.website.data.database.AppDataBase;
import com.norvinor.website.data.database.DownloadDao;
import com.norvinor.website.data.database.FavoriteDao;
import com.norvinor.website.data.database.SuggestDao;
import com.norvinor.website.data.database.SuggestOrDisagreeHelper;
import com.norvinor.website.data.database.dao.GameLaunchLogDao;
import com.norvinor.website.data.database.launchlogentity.GameLaunchLogEntity;
import com.norvinor.website.data.entity.AppEntity;
import com.norvinor.website.data.entity.DownloadEntity;
import com.norvinor.website.settings.DownloadManager2;
import com.norvinor.website.testing.StubServerRule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The app's local stores as the screens use them: download records in the provider (DataProvider
 * on com.norvinor.website) through DownloadDao, the favourite / suggest / disagree marks, and the
 * Room launch log.
 */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    /**
     * The application context every store is opened with.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aDownloadRecordSurvivesInTheProvider() {
        DownloadEntity download = new DownloadEntity();
        download.setAppId(42);
        download.setVersionCode(3);
        download.setTitle("棋局");
        download.setFileLink("/apk/42.apk");
        download.setStatus(DownloadEntity.STATUS_DOWNLOADING);
        // App id 42 with version 3 is the key that queryFromContent looks up below.
        DownloadDao.replaceDownloadAsync(context, download);
        // queryFromContent returns null until the async insert has produced the row.
        assertTrue(StubServerRule.await(() -> DownloadManager2.queryFromContent(42, 3) != null));
        DownloadEntity stored = DownloadManager2.queryFromContent(42, 3);
        assertEquals("棋局", stored.getTitle());
        assertEquals("/apk/42.apk", stored.getFileLink());

        // The status update must keep the other columns, which is why the title is checked again
        // after the pause.
        download.setStatus(DownloadEntity.STATUS_PAUSE);
        DownloadDao.updateDownloadStatusAsync(context, download);
        assertTrue(StubServerRule.await(() -> DownloadManager2.queryFromContent(42, 3).getStatus() == DownloadEntity.STATUS_PAUSE));
        assertEquals("棋局", DownloadManager2.queryFromContent(42, 3).getTitle());

        DownloadDao.deleteDownloadAsync(context, download);
        // Deletion is confirmed by the lookup returning null again.
        assertTrue(StubServerRule.await(() -> DownloadManager2.queryFromContent(42, 3) == null));
    }

    @Test
    public void favouriteSuggestAndDisagreeMarksAreKeptForTheSignedInDevice() {
        // Marks are kept for the identifier set here. The test clears it at the end to show that
        // reading them depends on it.
        AccountInfoManager.setIdentifier(context, "1001");
        // Each mark is keyed by an id and a type, for example id 7 with type 1.
        FavoriteDao.addFavorite(7, 1);
        SuggestDao.insertSuggestionAsync(context, 8, 2);
        SuggestOrDisagreeHelper.recordAsync(context, 9, 3);
        assertTrue(StubServerRule.await(() -> FavoriteDao.isFavorite(7, 1) && SuggestDao.hasSuggestion(context, 8, 2)
                && SuggestOrDisagreeHelper.isRecorded(context, 9, 3)));
        // Id 7 with type 2 is a different key, so it must read false.
        assertFalse("another type is another mark", FavoriteDao.isFavorite(7, 2));

        FavoriteDao.removeFavorite(7, 1);
        SuggestDao.deleteSuggestionAsync(context, 8, 2);
        assertTrue(StubServerRule.await(() -> !FavoriteDao.isFavorite(7, 1) && !SuggestDao.hasSuggestion(context, 8, 2)));

        // With an empty identifier, the mark for id 9 type 3 must read false even though it was
        // never removed.
        AccountInfoManager.setIdentifier(context, "");
        assertFalse("a signed-out device sees no marks", SuggestOrDisagreeHelper.isRecorded(context, 9, 3));
    }

    @Test
    public void aLaunchIsLoggedOncePerGameWithItsFirstLaunchKept() throws InterruptedException {
        AppEntity app = new AppEntity();
        app.setAppId(55);
        app.setTitle("飞行棋");
        app.setPackageName("com.example.fly");
        app.setVersionCode(2);
        // getDatabase is reached through Companion, the Kotlin companion object of AppDataBase.
        GameLaunchLogDao dao = AppDataBase.Companion.getDatabase(context).getLaunchLogDao();
        dao.recordAppLaunch(app);
        GameLaunchLogEntity first = dao.getLogByGameId(55);
        assertNotNull(first);
        // The 5 ms sleep makes the second launch time strictly greater than the first, even on a
        // coarse clock.
        Thread.sleep(5);
        // The blank title on the second launch checks that a repeat launch does not overwrite the
        // stored name.
        app.setTitle("");
        dao.recordAppLaunch(app);

        // Both launches of game 55 must merge into one row. The row keeps the first launch time
        // and takes the newest launch time.
        List<GameLaunchLogEntity> logs = dao.getAllLogs();
        assertEquals(1, logs.size());
        assertEquals("飞行棋", logs.get(0).getGameName());
        assertEquals("com.example.fly", logs.get(0).getGamePackageName());
        assertEquals(first.getLaunchTime(), logs.get(0).getFirstLaunchTime());
        assertTrue(logs.get(0).getLaunchTime() > first.getLaunchTime());
    }
}
