/*
 * Binds a ModuleItemGameModel to a review card: cover, cheat icon, name, video marker, score and
 * description, then a download button and click targets chosen by game type. Simulation games get
 * an EmuGameEntity, mini games get none, and every other type gets an AppEntity that also backs
 * the video-play listener. Holders are reused, so each branch sets or clears the item and
 * video-play click listeners left by an earlier bind.
 */
package com.norvinor.website.main.holder

import android.content.Intent
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.norvinor.core.widget.EllipsizeTextView
import com.norvinor.website.R
import com.norvinor.website.data.entity.AppEntity
import com.norvinor.website.data.entity.EmuGameEntity
import com.norvinor.website.main.adapter.ModuleStyleAdapter
import com.norvinor.website.main.data.GameTypeEnum
import com.norvinor.website.main.model.ModuleItemGameModel
import com.norvinor.website.main.model.ModuleItemModel
import com.norvinor.website.settings.DensityUtils
import com.norvinor.website.ui.activity.AppDetailXuanTingActivity
import com.norvinor.website.ui.activity.EmuGameDetailActivity
import com.norvinor.website.ui.activity.PlayerActivity
import com.norvinor.website.ui.widget.CustomView.ProgressButtonColor
import com.norvinor.website.util.ColorUtils
import com.norvinor.website.util.DownloadButtonHelper
import com.norvinor.website.util.ImageLoader

/**
 * @business: 游戏评测模块
 */
class ModuleReviewGameViewHolder(
    adapter: ModuleStyleAdapter,
    itemView: View
) : ModuleViewHolder(adapter, itemView) {

    /**
     * Views are looked up once, when the holder is created, and reused on every bind; the layout
     * must contain each of these ids, or construction fails.
     */
    private val mCoverImageView: ImageView = itemView.findViewById(R.id.coverImageView)
    private val mVideoPlayView: View = itemView.findViewById(R.id.videoPlayView)
    private val mCheatIconView: ImageView = itemView.findViewById(R.id.cheatIconView)
    private val nameView: EllipsizeTextView = itemView.findViewById(R.id.nameView)
    private val scoreView: TextView = itemView.findViewById(R.id.scoreTextView)
    private val mDescriptionView: TextView = itemView.findViewById(R.id.descriptionView)
    private val mDownloadButton: ProgressButtonColor =
        itemView.findViewById(R.id.downloadButton)

    /**
     * Returns before touching any view if the model is null, has no viewData or holds something
     * other than a game model, so a reused view keeps its previous item's content.
     */
    override fun bind(model: ModuleItemModel?) {
        if (model == null) return
        val viewData = model.viewData ?: return
        if (viewData !is ModuleItemGameModel) return

        // The corner radius is R.dimen.app_size_6, read in pixels and passed through
        // DensityUtils.pxToDp before it reaches the loader.
        ImageLoader.loadRoundedImage(
            context, viewData.cover,
            mCoverImageView, R.drawable.app_ic_placeholder_banner,
            DensityUtils.pxToDp(
                context,
                context.resources.getDimension(R.dimen.app_size_6)
            )
        )

        // 是否存在作弊
        mCheatIconView.visibility = if (viewData.hasCheat()) View.VISIBLE else View.GONE

        // 名称
        val gameName = viewData.gameName
        val gameSubtitle = viewData.gameSubtitle
        // The subtitle is joined with no separator: "Foo" and "II" give "FooII", while a null or
        // empty subtitle leaves just the name.
        val nameString = gameName + if (gameSubtitle.isNullOrEmpty()) "" else gameSubtitle
        nameView.text = nameString

        // 判断是否有视频
        if (viewData.hasVideo()) {
            mVideoPlayView.visibility = View.VISIBLE
        } else {
            mVideoPlayView.visibility = View.GONE
        }

        // 评分
        scoreView.text = viewData.getScoreFloat()

        // 描述
        val description = viewData.description
        if (description.isNullOrEmpty()) {
            mDescriptionView.visibility = View.GONE
        } else {
            mDescriptionView.visibility = View.VISIBLE

            mDescriptionView.text = viewData.description?.trim() ?: ""
        }

        // 下载
        val progressColorDefault =
            ContextCompat.getColor(context, R.color.color_text_radius_button)
        // The pressed or progress colour is derived from the same default colour, so both stay in
        // one colour family.
        mDownloadButton.setColors(progressColorDefault, ColorUtils.tintColor(progressColorDefault))
        val gameType = viewData.gameType
        // A null gameType falls through to the else branch and is treated like an ordinary app.
        when (gameType) {
            GameTypeEnum.SIMULATION_GAME -> {
                val emuGameEntity = EmuGameEntity()
                // gameId must parse as an Int here; toInt throws NumberFormatException on any
                // other text.
                emuGameEntity.id = viewData.gameId.toInt()
                emuGameEntity.romName = viewData.romName ?: ""
                emuGameEntity.emuType = viewData.simulatorType ?: 0
                emuGameEntity.simulator = viewData.simulatorPackageName ?: ""
                emuGameEntity.fileSize = viewData.fileSize
                emuGameEntity.fileLink = viewData.fileLink ?: ""
                emuGameEntity.icon = viewData.gameIcon ?: ""
                emuGameEntity.gameName = viewData.gameName ?: ""
                emuGameEntity.md5 = viewData.md5 ?: ""
                emuGameEntity.cheat = viewData.cheat ?: ""
                // Setting the tag replaces whatever entity the recycled button held for its
                // previous item.
                mDownloadButton.tag = emuGameEntity
                DownloadButtonHelper.bindEmuButton(emuGameEntity, mDownloadButton, context)
                itemView.setOnClickListener {
                    EmuGameDetailActivity.start(
                        context, (viewData as ModuleItemGameModel).gameId.toInt()
                    )
                }
                // Simulation items have no video action, so a listener left by an earlier app bind
                // is removed even when the play marker is visible.
                mVideoPlayView.setOnClickListener(null)
            }
            GameTypeEnum.MINI_GAME -> {
                // Mini games get no download binding and no click listener. The listeners from the
                // item this view last showed are cleared; the button keeps its tag, which the
                // list's once-a-second button update reads.
                mDownloadButton.setOnClickListener(null)
                itemView.setOnClickListener(null)
                mVideoPlayView.setOnClickListener(null)
                return
            }
            else -> {
                val appEntity = AppEntity()
                appEntity.setAppId(viewData.gameId)
                // Without a gameType the class type code falls back to 0.
                appEntity.setGameClassType(gameType?.gameTypeCode ?: 0)
                appEntity.setPackageName(viewData.packageName)
                appEntity.setVersionCode(viewData.versionCode)
                appEntity.setFileSize(viewData.fileSize)
                appEntity.setFileLink(viewData.fileLink)

                appEntity.setH5GameId(viewData.h5GameId)
                appEntity.setMaxSdkVersion(viewData.maxSdkVersion)
                appEntity.setNetDisk(viewData.netDisk)

                appEntity.setIcon(viewData.gameIcon)
                appEntity.setTitle(viewData.gameName)
                appEntity.setVersion(viewData.versionName)
                // Absent numbers get fixed defaults: unzip size 0L, CN 0 and class id -1L.
                appEntity.setmUnzipSize(viewData.unZipFileSize ?: 0L)
                appEntity.setMD5(viewData.md5)
                appEntity.setCN(viewData.cn ?: 0)
                appEntity.setClassId(viewData.classId ?: -1L)
                appEntity.setCover(viewData.cover ?: "")
                appEntity.setVideo(viewData.video ?: "")

                mDownloadButton.tag = appEntity
                // The final true argument is passed to the helper along with the freshly built
                // entity.
                DownloadButtonHelper.bindAppButtonState(appEntity, mDownloadButton, context, true)
                itemView.setOnClickListener {
                    // Opens the app detail screen with the game id and the file link captured from
                    // this bind's model.
                    AppDetailXuanTingActivity.startActivity(
                        context,
                        (viewData as ModuleItemGameModel).gameId,
                        viewData.fileLink
                    )
                }

                // 视频播放事件
                mVideoPlayView.setOnClickListener(VideoClickListener(viewData, appEntity))
            }
        }
    }

    /**
     * Keeps the model typed as Any and casts it on click; bind only ever passes a
     * ModuleItemGameModel. A null or empty video link makes the tap do nothing. Otherwise
     * PlayerActivity starts with the AppEntity under the "extra_app" extra.
     */
    private class VideoClickListener(
        private val viewData: Any, val entity: AppEntity) : View.OnClickListener {
        override fun onClick(v: View) {
            val moduleItemGameModel = viewData as ModuleItemGameModel
            val videoLink = moduleItemGameModel.video
            if (videoLink.isNullOrEmpty()){
                return
            }
            // The activity is started from the clicked view's own context.
            val context = v.context
            val intent = Intent(context, PlayerActivity::class.java)
            intent.putExtra("extra_app", entity)
            v.context.startActivity(intent)
        }
    }
}
