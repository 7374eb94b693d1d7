/*
 * Turns a numeric jump type and an id into a screen launch. navigate runs through an if-else chain
 * on type. Types that need a target first check that id is above zero; otherwise they show a toast
 * and return. Other types launch their screen directly, and some read AppPreferences to pick a
 * screen or build extras. Types 32 and 33 sync the stored user identifier through
 * MgcAccountManager, and SyncCallback then opens the Leto game center. Any type not listed ends in
 * a toast.
 */
package com.norvinor.website.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.text.TextUtils
import com.norvinor.website.data.entity.SubjectEntity
import com.norvinor.website.settings.AppPreferences
import com.norvinor.website.settings.DensityUtils
import com.norvinor.website.ui.activity.AppDetailXuanTingActivity
import com.norvinor.website.ui.activity.AppManagerActivity
import com.norvinor.website.ui.activity.AppRankListActivity
import com.norvinor.website.ui.activity.ArticleDetailActivity
import com.norvinor.website.ui.activity.BQMiniGameCentreActivity
import com.norvinor.website.ui.activity.ColorPickerActivity
import com.norvinor.website.ui.activity.CommentDetailActivity
import com.norvinor.website.ui.activity.CommentWallActivity
import com.norvinor.website.ui.activity.ContainerEmptyActivity
import com.norvinor.website.ui.activity.CpDetailActivity
import com.norvinor.website.ui.activity.DemandGameDetailActivity
import com.norvinor.website.ui.activity.DownloadActivity
import com.norvinor.website.ui.activity.EmuGameDetailActivity
import com.norvinor.website.ui.activity.GiftActivity
import com.norvinor.website.ui.activity.GoogleActivity
import com.norvinor.website.ui.activity.LoginActivity
import com.norvinor.website.ui.activity.MyNoticeActivity
import com.norvinor.website.ui.activity.NewHomeActivity
import com.norvinor.website.ui.activity.NewUCContentActivity
import com.norvinor.website.ui.activity.OpenServiceActivity
import com.norvinor.website.ui.activity.SubjectDetailActivity
import com.norvinor.website.ui.activity.TopicDetailActivity
import com.norvinor.website.ui.activity.UserRankingListActivity
import com.norvinor.website.ui.activity.WebActivity
import com.norvinor.website.ui.fragment.SubjectFragment
import com.norvinor.website.util.dialog.UiHelper
import com.vallavan.lib.leto.Leto
import com.vallavan.lib.leto.MgcAccountManager
import com.leto.game.base.bean.LoginResultBean
import com.leto.game.base.listener.SyncUserInfoListener

/**
 * Holds no state; all work goes through the companion, so callers use AppJumper.navigate without
 * creating an instance.
 */
class AppJumper {

  companion object JumpCompanion {
    // Opens the screen that belongs to a jump type, using id as its target where one is needed.
    fun navigate(context: Context, type: Long, id: Long) {
      // Only the listed types are handled, so values such as 2, 3, 4, 12 or 25 reach the final
      // else. Every id check treats zero and negatives as missing: type 1 with id 0 shows a toast
      // and opens nothing.
      if (type == 1L) {
        if (id <= 0) {
          UiHelper.showStyledToast(context, "未读取到游戏编号")
          return
        }
        AppDetailXuanTingActivity.startActivity(context, id, "")
      } else if (type == 5L) {
        ContainerEmptyActivity.launchWithClass(context, SubjectFragment::class.java, null)
      } else if (type == 6L) {
        if (id <= 0) {
          UiHelper.showStyledToast(context, "未读取到专题编号")
          return
        }
        // The detail screen receives a fresh SubjectEntity with only albumId set, passed as one
        // extra under "extra_subject". Any other field it reads keeps its default value.
        val intent = Intent(context, SubjectDetailActivity::class.java)
        val subject = SubjectEntity()
        subject.albumId = id
        intent.putExtra("extra_subject", subject)
        context.startActivity(intent)
      } else if (type == 7L) {
        // jumpActivityByType needs an Activity. With any other Context, such as an application
        // context, this branch does nothing and shows no toast.
        if (context is Activity) {
          NewHomeActivity.jumpActivityByType(context, 6)
        }
      } else if (type == 8L) {
        if (id <= 0) {
          UiHelper.showStyledToast(context, "未读取到厂家编号")
          return
        }
        val intent = Intent(context, CpDetailActivity::class.java)
        intent.putExtra("EXTRA_CPID", id)
        context.startActivity(intent)
      } else if (type == 9L) {
        // Types 9 and 17 both open NewUCContentActivity and differ only in title and uc_id (6
        // against 4), so one screen serves both lists.
        val intent = Intent(context, NewUCContentActivity::class.java)
        intent.putExtra("uc_title", "点播游戏")
        intent.putExtra("uc_id", 6)
        context.startActivity(intent)
      } else if (type == 10L) {
        if (id <= 0) {
          UiHelper.showStyledToast(context, "未读取到点播编号")
          return
        }
        val intent = Intent(context, DemandGameDetailActivity::class.java)
        intent.putExtra("extra_demandid", id)
        context.startActivity(intent)
      } else if (type == 11L) {
        val intent = Intent(context, GiftActivity::class.java)
        context.startActivity(intent)
      } else if (type == 13L) {
        if (id <= 0) {
          UiHelper.showStyledToast(context, "未读取到评论编号")
          return
        }
        CommentDetailActivity.startActivity(context, id)
      } else if (type == 14L) {
        val intent = Intent(context, OpenServiceActivity::class.java)
        context.startActivity(intent)
      } else if (type == 15L) {
        val intent = Intent(context, AppManagerActivity::class.java)
        context.startActivity(intent)
      } else if (type == 16L) {
        val intent = Intent(context, GoogleActivity::class.java)
        context.startActivity(intent)
      } else if (type == 17L) {
        val intent = Intent(context, NewUCContentActivity::class.java)
        intent.putExtra("uc_title", "黑名单")
        intent.putExtra("uc_id", 4)
        context.startActivity(intent)
      } else if (type == 18L) {
        // Sends the user to login while AppPreferences reports the device identifier as invalid,
        // and to the notice list otherwise.
        if (AppPreferences.isDeviceIdentifierInvalid()) {
          val intent = Intent(context, LoginActivity::class.java)
          context.startActivity(intent)
        } else {
          val intent = Intent(context, MyNoticeActivity::class.java)
          context.startActivity(intent)
        }
      } else if (type == 19L) {
        val intent = Intent(context, UserRankingListActivity::class.java)
        context.startActivity(intent)
      } else if (type == 20L) {
        val intent = Intent(context, ColorPickerActivity::class.java)
        context.startActivity(intent)
      } else if (type == 21L) {
        val intent = Intent(context, WebActivity::class.java)
        // The URL is built at call time from the stored device identifier, Build.MODEL and the
        // app's version name, so it always reflects the current values.
        intent.putExtra(
          "extra_url",
          "https://service.support.example/v99/Service/KeFu.aspx?UserId=${AppPreferences.getDeviceIdentifier()}&GameName=客户端首页&Phone=${Build.MODEL}&AppVersion=${
            DensityUtils.getVersionName(
              context
            )
          }"
        )
        context.startActivity(intent)
      } else if (type == 22L) {
        // As with type 7, a non-Activity context leaves this jump without effect.
        if (context is Activity) {
          NewHomeActivity.jumpActivityByType(context, 5)
        }
      } else if (type == 23L) {
        val intent = Intent(context, DownloadActivity::class.java)
        context.startActivity(intent)
      } else if (type == 24L) {
        val intent = Intent(context, CommentWallActivity::class.java)
        context.startActivity(intent)
      } else if (type == 27L) {
        val intent = Intent(context, AppRankListActivity::class.java)
        context.startActivity(intent)
      } else if (type == 29L) {
        if (id <= 0) {
          UiHelper.showStyledToast(context, "未读取到资讯编号")
          return
        }
        val intent = Intent(context, ArticleDetailActivity::class.java)
        // The article screen takes an Int, so id is narrowed with toInt(). A Long past
        // Int.MAX_VALUE wraps, so 2147483648 becomes -2147483648.
        intent.putExtra("id", id.toInt())
        context.startActivity(intent)
      } else if (type == 30L) {
        if (id <= 0) {
          UiHelper.showStyledToast(context, "未读取到移植游戏编号")
          return
        }
        // Same narrowing as type 29: only ids up to Int.MAX_VALUE pass through unchanged.
        EmuGameDetailActivity.start(context, id.toInt())
      } else if (type == 32L || type == 33L) {
        // TextUtils.isEmpty is true for both null and "", so only a stored, non-empty user
        // identifier triggers the sync. The game center then opens from SyncCallback once the sync
        // reports back.
        if (!TextUtils.isEmpty(AppPreferences.getUserIdentifier())) {
          MgcAccountManager.syncAccount(
            context,
            AppPreferences.getUserIdentifier(),
            "",
            "",
            "",
            true,
            SyncCallback(context)
          )
        } else {
          // With no user identifier the center opens at once, without any account sync.
          Leto.getInstance().startGameCenter(context)
        }
      } else if (type == 34L) {
        if (id <= 0) {
          UiHelper.showStyledToast(context, "未读取到帖子编号")
          return
        }
        TopicDetailActivity.start(context, id)
      } else if (type == 35L) {
        val intent = Intent(context, BQMiniGameCentreActivity::class.java)
        context.startActivity(intent)
      } else {
        // Reached by every type the chain above does not name, including zero and negatives.
        UiHelper.showStyledToast(context, "未支持的跳转，请检查版本更新")
      }
    }

    // Opens the game center once the account sync is done, whether it succeeded or not.
    class SyncCallback internal constructor(private val context: Context) : SyncUserInfoListener {
      /**
       * The failure code and message are neither shown nor logged, so a failed sync looks the same
       * to the user as a successful one.
       */
      override fun onFail(code: String, message: String) {
        Leto.getInstance().startGameCenter(context)
      }

      /**
       * The returned LoginResultBean is not read here; the callback only uses the context it was
       * built with.
       */
      override fun onSuccess(data: LoginResultBean) {
        Leto.getInstance().startGameCenter(context)
      }
    }
  }
}
