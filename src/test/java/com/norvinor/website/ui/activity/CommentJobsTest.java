package com.norvinor.website.ui.activity;

import static com.norvinor.website.ui.activity.UserTaps.tap;
import static com.norvinor.website.ui.activity.ForumTestSteps.follow;
import static com.norvinor.website.ui.activity.ForumTestSteps.item;
import static com.norvinor.website.ui.activity.ForumTestSteps.shows;
import static com.norvinor.website.ui.activity.ForumTestSteps.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.norvinor.website.R;
import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.testing.StubServerRule;
import com.norvinor.website.ui.fragment.PostCommentDialogFragment;
import com.norvinor.website.ui.fragment.TagListProvider;

import java.io.File;
import java.time.Duration;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Comments: on a game and their replies, their images, asking to feature one, forum comment likes, the @ picker, my replies, the ban list, the wall. */
@RunWith(RobolectricTestRunner.class)
public class CommentJobsTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    /** The open comment editor. */
    static PostCommentDialogFragment editor(FragmentActivity activity) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PostCommentDialogFragment) {
                return (PostCommentDialogFragment) fragment;
            }
        }
        throw new AssertionError("the comment editor opens");
    }

    /** Types the text into the comment editor's view and sends it. */
    static void type(View editor, String text) {
        ((EditText) editor.findViewById(R.id.editor)).setText(text);
        tap(editor.findViewById(R.id.action_submit));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400)); // the editor sends 400 ms later when it takes the keyboard for up
    }

    /** The comment the editor posts with the text, once the server has stored it. */
    private JSONObject posted(View editor, String text) {
        type(editor, text);
        assertTrue(StubServerRule.await(() -> server.store().find("comments", "Content", text) != null));
        return server.store().find("comments", "Content", text);
    }

    /** A user of the seed followed by the player, as following from a profile stores it. */
    private void playerFollows(String userId) {
        JSONObject follow = new JSONObject();
        follow.put("UserId", ForumTestSteps.PLAYER);
        follow.put("fType", "9");
        follow.put("AppId", userId);
        server.store().list("follows").add(follow);
    }

    /** The detail of app 1 of the seed, installed (a game is commented on once installed), its comment button tapped. */
    private static AppDetailXuanTingActivity starVoyage() {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "org.sample.starvoyage";
        installed.versionCode = 21;
        installed.versionName = "2.1.0";
        installed.applicationInfo = new ApplicationInfo();
        installed.applicationInfo.packageName = installed.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
        AppDetailXuanTingActivity detail = AppDetailXuanTingActivityTest.open(1, "星海远航");
        // The comment tab shows the comment button.
        ViewGroup tabs = detail.findViewById(R.id.tabs);
        tap(((ViewGroup) tabs.getChildAt(0)).getChildAt(1));
        tap(detail.findViewById(R.id.btn_comment));
        return detail;
    }

    /** What the user centre's comments entry opens. */
    private static NewUCContentActivity myComments() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewUCContentActivity.class)
                .putExtra("uc_title", "我的评论").putExtra("uc_id", 1);
        return Robolectric.buildActivity(NewUCContentActivity.class, intent).setup().get();
    }

    @Test
    public void aGameCommentShowsInItsTabAndTakesAReply() throws Exception {
        signIn(server, ForumTestSteps.PLAYER);
        AppDetailXuanTingActivity detail = starVoyage();
        View editor = editor(detail).getView();
        tap(editor.findViewById(R.id.star4));
        JSONObject stored = posted(editor, "航线设计很用心");
        assertEquals(ForumTestSteps.PLAYER, stored.getString("UserId"));
        assertEquals(4, stored.getIntValue("Star"));

        View root = detail.getWindow().getDecorView();
        assertTrue("the comment is in the comment tab", StubServerRule.await(() -> item(root, "航线设计很用心") != null));
        // the comment page has slid in, and the user swipes the game's header up to read it
        ViewPager pager = detail.findViewById(R.id.viewpager);
        for (int frame = 0; frame < 30; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            pager.computeScroll();
        }
        ((AppBarLayout) detail.findViewById(R.id.appbar)).setExpanded(false, false);
        tap(item(root, "航线设计很用心"));
        CommentDetailActivity thread = follow(detail, CommentDetailActivity.class);
        assertTrue(StubServerRule.await(() -> shows(thread, "航线设计很用心")));
        // A minute later (the app lets a user post once a minute).
        AppPreferences.setCommentColdTime(System.currentTimeMillis() - 61_000);
        tap(thread.findViewById(R.id.frame_reply_input));
        type(editor(thread).getView(), "同感，期待更新");
        assertTrue("the reply shows", StubServerRule.await(() -> shows(thread, "同感，期待更新")));
        assertEquals(stored.getLongValue("CommentId"),
                server.store().find("comment_replies", "Content", "同感，期待更新").getLongValue("CommentId"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aScoreOfTwoShowsTwoFilledStarsBesideOutlines() throws Exception {
        signIn(server, ForumTestSteps.PLAYER);
        View editor = editor(starVoyage()).getView();
        assertEquals("at score 0 no star is filled", 0, centre(editor.findViewById(R.id.star1)));
        tap(editor.findViewById(R.id.star2));
        assertNotEquals("a chosen star is filled", 0, centre(editor.findViewById(R.id.star2)));
        assertEquals("an unchosen star is an outline", 0, centre(editor.findViewById(R.id.star3)));
    }

    /** The colour at the middle of the view as it draws itself. */
    private static int centre(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    @Test
    public void anImageUploadedWithMyCommentIsRemovedFromItAndTheUploads() throws Exception {
        signIn(server, ForumTestSteps.PLAYER);
        AppDetailXuanTingActivity detail = starVoyage();
        View editor = editor(detail).getView();
        tap(editor.findViewById(R.id.star5));
        tap(editor.findViewById(R.id.action_picture));
        ShadowActivity.IntentForResult picker = shadowOf(detail).getNextStartedActivityForResult();
        File shot = SubjectPublishTest.picture(new File(Environment.getExternalStorageDirectory(), "DCIM/shot.jpg"));
        shadowOf(detail).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(shot)));
        JSONObject stored = posted(editor, "截图为证");
        String link = stored.getString("Img");
        assertTrue("the image is uploaded", server.store().list("uploads").contains(link));

        stored.put("isFine", true);  // featured by the operators
        NewUCContentActivity mine = myComments();
        View root = mine.getWindow().getDecorView();
        assertTrue(StubServerRule.await(() -> item(root, "截图为证") != null));
        tap(item(root, "截图为证").findViewById(R.id.rl_edit_comment));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel_dialog));  // edited, it is featured no more: "确定"
        tap(editor(mine).getView().findViewById(R.id.iv_remove));
        assertTrue("the image is gone from the uploads", StubServerRule.await(() -> !server.store().list("uploads").contains(link)));
        assertEquals("", stored.getString("Img"));
        type(editor(mine).getView(), "截图为证，已更新");
        assertTrue("the edit is kept", StubServerRule.await(() -> "截图为证，已更新".equals(stored.getString("Content"))));
        assertFalse("and the comment is featured no more", stored.getBooleanValue("isFine"));
    }

    @Test
    public void afterNineImagesARemovedOneLetsMePickAnother() throws Exception {
        signIn(server, ForumTestSteps.PLAYER);
        AppDetailXuanTingActivity detail = starVoyage();
        View editor = editor(detail).getView();
        tap(editor.findViewById(R.id.action_picture));
        ShadowActivity.IntentForResult picker = shadowOf(detail).getNextStartedActivityForResult();
        ClipData nine = null;
        for (int i = 0; i < 9; i++) {
            Uri shot = Uri.fromFile(SubjectPublishTest.picture(new File(Environment.getExternalStorageDirectory(), "DCIM/shot" + i + ".jpg")));
            if (nine == null) {
                nine = ClipData.newRawUri("shots", shot);
            } else {
                nine.addItem(new ClipData.Item(shot));
            }
        }
        Intent picked = new Intent();
        picked.setClipData(nine);
        shadowOf(detail).receiveResult(picker.intent, Activity.RESULT_OK, picked);
        shadowOf(Looper.getMainLooper()).idle();
        tap(editor.findViewById(R.id.action_picture));  // the limit: a toast, no picker
        assertNull(shadowOf(detail).getNextStartedActivityForResult());

        tap(editor.findViewById(R.id.iv_remove));
        tap(editor.findViewById(R.id.action_picture));
        assertNotNull("the picker opens again", shadowOf(detail).getNextStartedActivityForResult());
    }

    @Test
    public void askingToFeatureACommentTakesOneGold() throws Exception {
        JSONObject player = server.store().find("users", "UserId", ForumTestSteps.PLAYER);
        player.put("Gold", 1);
        String[] contents = {"剧情很精彩", "配乐很动听"};
        for (int i = 0; i < contents.length; i++) {
            JSONObject comment = new JSONObject();
            comment.put("CommentId", 1001 + i);
            comment.put("AppId", 1);
            comment.put("TypeId", 0);
            comment.put("UserId", ForumTestSteps.PLAYER);
            comment.put("Content", contents[i]);
            comment.put("status", 0);
            server.store().list("comments").add(comment);
        }
        signIn(server, ForumTestSteps.PLAYER);
        View root = myComments().getWindow().getDecorView();
        assertTrue(StubServerRule.await(() -> item(root, "剧情很精彩") != null));
        tap(item(root, "剧情很精彩").findViewById(R.id.cpcb_apply));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok_dialog));  // "确定"
        JSONObject first = server.store().find("comments", "CommentId", 1001);
        assertTrue("the request is stored", StubServerRule.await(() -> first.getIntValue("status") == 25));
        assertEquals(0, player.getIntValue("Gold"));
        JSONObject log = (JSONObject) server.store().list("gold_log").get(server.store().list("gold_log").size() - 1);
        assertEquals(ForumTestSteps.PLAYER, log.getString("UserId"));
        assertEquals(-1, log.getIntValue("Amount"));

        tap(item(root, "配乐很动听").findViewById(R.id.cpcb_apply));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok_dialog));
        assertTrue("no gold, refused", StubServerRule.await(() -> "金币不足".equals(ForumTestSteps.toast())));
        assertEquals(0, server.store().find("comments", "CommentId", 1002).getIntValue("status"));
    }

    @Test
    public void aForumCommentIsLikedOnce() throws Exception {
        signIn(server, ForumTestSteps.PLAYER);
        TopicDetailActivity topic = TopicDetailTest.openTopic(101);
        View root = topic.getWindow().getDecorView();
        assertTrue(StubServerRule.await(() -> item(root, "欢迎新人！") != null));
        tap(item(root, "欢迎新人！").findViewById(R.id.ll_like));
        JSONObject comment = server.store().find("topic_comments", "CommentId", 5001);
        assertTrue(StubServerRule.await(() -> comment.getIntValue("Good") == 2));
        assertTrue("the count shows the like", StubServerRule.await(() ->
                "2".equals(((TextView) item(root, "欢迎新人！").findViewById(R.id.tv_like)).getText().toString())));
        assertFalse("a liked comment takes no second like", item(root, "欢迎新人！").findViewById(R.id.ll_like).isEnabled());
    }

    @Test
    public void theAtPickerListsTheUsersIFollowAndInsertsTheChosenOne() throws Exception {
        signIn(server, ForumTestSteps.PLAYER);
        playerFollows("10003");
        TopicDetailActivity topic = TopicDetailTest.openTopic(101);
        tap(topic.findViewById(R.id.layout_send_comment));
        View editor = editor(topic).getView();
        tap(editor.findViewById(R.id.action_mention));
        ShadowActivity.IntentForResult picker = shadowOf(topic).getNextStartedActivityForResult();
        assertEquals(AtUserActivity.class.getName(), picker.intent.getComponent().getClassName());
        AtUserActivity at = Robolectric.buildActivity(AtUserActivity.class, picker.intent).setup().get();
        assertTrue("the followed user is listed", StubServerRule.await(() -> shows(at, "游戏达人小红")));
        assertFalse("only followed users are", shows(at, "萌新阿飞"));
        tap(item(at.getWindow().getDecorView(), "游戏达人小红"));
        tap(at.findViewById(R.id.RightButton));
        shadowOf(topic).receiveResult(picker.intent, shadowOf(at).getResultCode(), shadowOf(at).getResultIntent());
        assertEquals("@游戏达人小红", ((EditText) editor.findViewById(R.id.editor)).getText().toString());
    }

    @Test
    public void myRepliesListMyReplyToAComment() throws Exception {
        signIn(server, ForumTestSteps.PLAYER);
        // What the user centre's comments entry sends.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewUCContentActivity.class)
                .putExtra("uc_title", "我的评论").putExtra("uc_id", 1);
        NewUCContentActivity mine = Robolectric.buildActivity(NewUCContentActivity.class, intent).setup().get();
        ViewGroup tabs = mine.findViewById(R.id.tabs);
        tap(((ViewGroup) tabs.getChildAt(0)).getChildAt(1));
        // The seed's reply of the player to the moderator's comment on the player's topic.
        assertTrue("the reply is listed", StubServerRule.await(() -> shows(mine, "我的回复:谢谢版主")));
        assertTrue("with the comment it answers", shows(mine, "欢迎新人！"));
        assertTrue(shows(mine, "新人报到，大家好"));
    }

    @Test
    public void theBanListShowsMyBan() throws Exception {
        // The player banned from posting on board 1 for three days, as a moderator's LockUser stores it.
        JSONObject player = server.store().find("users", "UserId", ForumTestSteps.PLAYER);
        JSONObject ban = new JSONObject();
        ban.put("UserId", ForumTestSteps.PLAYER);
        ban.put("NickName", player.getString("NickName"));
        ban.put("Avatar", "");
        ban.put("SessionId", "1");
        ban.put("Type", "Topic");
        ban.put("LockDays", 3);
        ban.put("Remarks", "发广告");
        ban.put("ExpireDate", "2999/01/01 00:00:00");
        server.store().list("session_bans").add(ban);
        signIn(server, ForumTestSteps.PLAYER);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewUCContentActivity.class)
                .putExtra("uc_title", "黑名单").putExtra("uc_id", 4);
        NewUCContentActivity bans = Robolectric.buildActivity(NewUCContentActivity.class, intent).setup().get();
        assertTrue("the ban is listed", StubServerRule.await(() -> shows(bans, "玩家小明")));
        assertTrue(shows(bans, "理由:发广告"));
        assertTrue(shows(bans, "解封时间:2999/01/01 00:00:00"));
    }

    @Test
    public void theCommentWallListsGameComments() {
        JSONObject comment = new JSONObject();
        comment.put("CommentId", 1001);
        comment.put("AppId", 1);
        comment.put("TypeId", 0);
        comment.put("UserId", ForumTestSteps.PLAYER);
        comment.put("NickName", "玩家小明");
        comment.put("Content", "画面很漂亮");
        comment.put("Star", 5);
        comment.put("Good", 0);
        server.store().list("comments").add(comment);
        // What a home block of type 24 opens.
        CommentWallActivity wall = Robolectric.buildActivity(CommentWallActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CommentWallActivity.class)).setup().get();
        assertTrue("the comment is on the wall", StubServerRule.await(() -> shows(wall, "画面很漂亮")));
        assertTrue("with its game", shows(wall, "星海远航"));
        assertFalse("an article's comment is not", shows(wall, "期待新航线！"));
    }

    @Test
    public void aHomeCommentCardOpensItsGame() {
        JSONObject comment = new JSONObject();
        comment.put("CommentId", 1001);
        comment.put("AppId", 1);
        comment.put("Title", "星海远航");
        comment.put("Icon", "/art/icon.png");
        comment.put("UserId", ForumTestSteps.PLAYER);
        comment.put("NickName", "玩家小明");
        comment.put("Content", "画面很漂亮");
        comment.put("Star", 5);
        // The operators' block of comment cards (Style 11), on top of the home tab.
        JSONObject block = new JSONObject();
        block.put("Style", 11);
        block.put("Sort", 0);
        block.put("Title", "玩家点评");
        block.put("DataCommentWall", Collections.singletonList(comment));
        server.store().list("home_ui").add(0, block);
        NewHomeActivity home = NewHomeActivityTest.openHome();
        View root = home.getWindow().getDecorView();
        assertTrue(StubServerRule.await(() -> item(root, "画面很漂亮") != null));
        tap(item(root, "画面很漂亮").findViewById(R.id.gameName));
        AppDetailXuanTingActivity detail = follow(home, AppDetailXuanTingActivity.class);
        assertTrue("the game's detail", StubServerRule.await(() -> shows(detail, "星海远航")));
    }

    @Test
    public void theStoredCommentTagsAreListedOneByOne() {
        AppPreferences.setCommentTag("好玩|画面好|耐玩|有创意"); // as the server's start-up data gives them
        assertEquals(java.util.Arrays.asList("好玩", "画面好", "耐玩", "有创意"), TagListProvider.INSTANCE.invoke());
    }
}
