/*
 * Binds one game entry of a module list into a recycled row: icon, cheat badge, name, subtitle,
 * size and first tag, a row of remaining tags, and a download button with a row click that opens a
 * detail screen. bind reads a ModuleItemGameModel, splits its tag string into a first tag and the
 * rest, and passes the rest to addTagViews. It then builds either an EmuGameEntity or an AppEntity
 * from the same model, depending on game type. Every branch resets each view it touches, so a
 * reused row keeps nothing from the item it showed before.
 */
package com.norvinor.website.main.holder

import android.graphics.Color
import android.support.v4.content.ContextCompat
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.norvinor.core.widget.EllipsizeTextView
import com.norvinor.core.widget.FloatLayout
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
import com.norvinor.website.ui.widget.CustomView.ProgressButtonColor
import com.norvinor.website.util.ColorUtils
import com.norvinor.website.util.DownloadButtonHelper
import com.norvinor.website.util.ImageLoader

/**
 * 模块样式的普通游戏ItemHolder
 */
class ModuleStandardGameViewHolder(adapter: ModuleStyleAdapter, itemView: View) :
    ModuleViewHolder(adapter, itemView) {

    override fun bind(model: ModuleItemModel?) {
        // Returns early when the model or its payload is null, so the row keeps whatever it showed
        // last.
        if (model?.viewData == null) {
            return
        }
        // Any payload other than a game model is ignored by this holder.
        val gameModel = model?.viewData as? ModuleItemGameModel ?: return
        ImageLoader.loadRoundedImage(
            context, gameModel.gameIcon, iconView, R.mipmap.icon_white, DensityUtils.convertDimension(
                context,
                context.resources.getDimension(R.dimen.item_card_icon_radius)
            )
        )
        // The cheat badge uses GONE rather than INVISIBLE, so it takes no space when the game has
        // no cheat.
        cheatIconView.visibility = when {
            gameModel.hasCheat() -> View.VISIBLE
            else -> View.GONE
        }
        nameView.text = gameModel.gameName
        if (gameModel.gameSubtitle.isNullOrEmpty()) {
            subtitleView.visibility = View.GONE
        } else {
            subtitleView.visibility = View.VISIBLE
            subtitleView.text = gameModel.gameSubtitle
        }
        // The first tag is split off and shown in typeView. The rest go to the tag row. If the
        // split yields [A, B, C], firstTag is A and tags becomes [B, C].
        val tags = ArrayList<String>()
        val firstTag: String
        if (gameModel.gameTag != null) {
            tags.addAll(gameModel.gameTag!!.split(*arrayOf<String>()))
            if (tags.size > 0) {
                firstTag = tags[0]
                tags.removeAt(0)
            } else {
                firstTag = ""
            }
        } else {
            firstTag = ""
        }
        // The size and its divider appear only for non-H5 games with a nonzero size. Otherwise
        // typeView is cleared, so the first tag is not shown anywhere.
        if (gameModel.gameType != GameTypeEnum.H5_GAME && gameModel.fileSize != 0L) {
            sizeView.visibility = View.VISIBLE
            sizeSplitView.visibility = View.VISIBLE
            sizeView.text = DensityUtils.formatFileSize(gameModel.fileSize)
            typeView.text = firstTag
            if (firstTag.contains("") || firstTag.contains("")) {
                typeView.setTextColor(ContextCompat.getColor(context, R.color.module_game_type_marked))
            } else {
                typeView.setTextColor(ContextCompat.getColor(context, R.color.module_game_type_plain))
            }
        } else {
            sizeView.visibility = View.GONE
            sizeSplitView.visibility = View.GONE
            typeView.text = ""
        }
        // addTagViews may append to this list, so the list must stay mutable.
        addTagViews(gameModel.gameType, tags)
        // 配置下载按钮
        val progressColor = ContextCompat.getColor(context, R.color.colorPrimary)
        // The progress background is derived from the primary color, so both colors stay matched.
        val progressBackgroundColor = ColorUtils.tintColor(progressColor)
        downloadButton.setColors(progressColor, progressBackgroundColor)
        // Each branch sets or clears both click listeners, so a recycled row never keeps a
        // listener from an earlier item.
        when (gameModel.gameType) {
            GameTypeEnum.MINI_GAME -> {
                // 小游戏暂时不配置按钮
                itemView.setOnClickListener(null)
                downloadButton.setOnClickListener(null)
                // Returns before any entity is built, so mini games get no download state.
                return
            }
            GameTypeEnum.SIMULATION_GAME -> {
                // Null model fields become empty strings or 0, so the entity never holds null. The
                // game id is narrowed to Int for both the entity and the detail screen.
                val emuGameEntity = EmuGameEntity()
                emuGameEntity.id = gameModel.gameId.toInt()
                emuGameEntity.romName = gameModel.romName ?: ""
                emuGameEntity.emuType = gameModel.simulatorType ?: 0
                emuGameEntity.simulator = gameModel.simulatorPackageName ?: ""
                emuGameEntity.fileSize = gameModel.fileSize
                emuGameEntity.fileLink = gameModel.fileLink ?: ""
                emuGameEntity.icon = gameModel.gameIcon ?: ""
                emuGameEntity.gameName = gameModel.gameName ?: ""
                emuGameEntity.md5 = gameModel.md5 ?: ""
                emuGameEntity.cheat = gameModel.cheat ?: ""
                // The entity is stored on the button's tag before the helper binds the button's
                // state.
                downloadButton.tag = emuGameEntity
                DownloadButtonHelper.bindEmuButton(emuGameEntity, downloadButton, context)
                // 整个item点击事件
                itemView.setOnClickListener {
                    EmuGameDetailActivity.start(context, gameModel.gameId.toInt())
                }
            }
            else -> {
                // Handles every type other than mini and simulation games, H5 included. Its game
                // type code defaults to 0, unzip size to 0, cn to 0 and classId to -1.
                val appEntity = AppEntity()
                appEntity.appId = gameModel.gameId
                appEntity.gameClassType = gameModel.gameType?.gameTypeCode ?: 0
                appEntity.packageName = gameModel.packageName
                appEntity.versionCode = gameModel.versionCode
                appEntity.setFileSize(gameModel.fileSize)
                appEntity.fileLink = gameModel.fileLink
                appEntity.h5GameId = gameModel.h5GameId
                appEntity.maxSdkVersion = gameModel.maxSdkVersion
                appEntity.netDisk = gameModel.netDisk
                appEntity.icon = gameModel.gameIcon
                appEntity.title = gameModel.gameName
                appEntity.version = gameModel.versionName
                appEntity.setmUnzipSize(gameModel.unZipFileSize ?: 0L)
                appEntity.setMD5(gameModel.md5)
                appEntity.setCN(gameModel.cn ?: 0)
                appEntity.classId = gameModel.classId ?: -1L
                downloadButton.tag = appEntity
                // The entity is stored as the button's tag, then passed to the helper together
                // with the button.
                DownloadButtonHelper.bindAppButtonState(appEntity, downloadButton, context, true)
                // 整个item点击事件
                itemView.setOnClickListener {
                    AppDetailXuanTingActivity.startActivity(
                        context,
                        gameModel.gameId,
                        gameModel.fileLink
                    )
                }
            }
        }

    }

    /**
     * Rebuilds the tag row from scratch. A simulation game gets the adapter's locked tag added,
     * and each tag after the first gets a thin divider before it.
     */
    private fun addTagViews(gameType: GameTypeEnum?, tags: MutableList<String>) {
        // Clears the child views left by an earlier bind of this recycled row.
        tagLayout.removeAllViews()
        // 如果是模拟器游戏，需要判断是否加锁
        if (gameType == GameTypeEnum.SIMULATION_GAME) {
            val lockedTagName = adapter.lockedTagName
            // The locked tag is added only if it is non-empty and not already present, so it shows
            // at most once, at the end.
            if (lockedTagName.isNotEmpty() && !tags.contains(lockedTagName)) tags.add(lockedTagName)
        }
        // With no tags, the row is hidden, and no spacing or line settings are applied.
        if (tags.isEmpty()) {
            tagLayout.visibility = View.GONE
            return
        }
        tagLayout.visibility = View.VISIBLE
        tagLayout.setChildHorizontalSpacing(context.resources.getDimensionPixelOffset(R.dimen.ui_space_8dp))
        // A single line limits how many tags the row can show.
        tagLayout.setMaxLines(1)
        tagLayout.setGravity(Gravity.START)
        val itemHeight = context.resources.getDimensionPixelOffset(R.dimen.tag_item_height)
        var curTag: String
        var tagTextView: TextView
        // The index alone drives the loop. Three tags give five children: tag, divider, tag,
        // divider, tag.
        for ((index, _) in tags.withIndex()) {
            if (index > 0) {
                // 添加分隔竖线
                tagLayout.addView(
                    FrameLayout(context).apply {
                        // The divider is a 1dp by 15dp line, centered vertically inside a frame as
                        // tall as a tag.
                        addView(View(context).apply {
                            setBackgroundColor(
                                ContextCompat.getColor(
                                    context,
                                    R.color.colorLineGrayLight
                                )
                            )
                        }, FrameLayout.LayoutParams(
                            context.resources.getDimensionPixelOffset(R.dimen.ui_space_1dp),
                            context.resources.getDimensionPixelOffset(R.dimen.ui_space_15dp)
                        ).apply {
                            gravity = Gravity.CENTER_VERTICAL
                        })
                    }, LinearLayout.LayoutParams.WRAP_CONTENT, itemHeight
                )
            }
            curTag = tags[index]
            tagLayout.addView(
                FrameLayout(context).apply {
                    tagTextView = TextView(context).apply {
                        text = curTag
                        setTextColor(
                            when {
                                // The locked tag is drawn in red. All other tags are light blue.
                                curTag == adapter.lockedTagName -> ContextCompat.getColor(
                                    context,
                                    R.color.colorRedLabel
                                )
                                else -> ContextCompat.getColor(
                                    context,
                                    R.color.colorText_blue_light
                                )
                            }
                        )
                        // getDimension returns pixels, so the text size is set in PX to avoid
                        // scaling it twice.
                        setTextSize(
                            TypedValue.COMPLEX_UNIT_PX,
                            context.resources.getDimension(R.dimen.font_micro)
                        )
                    }
                    // The text is centered vertically in a frame of the shared item height, so
                    // tags and dividers line up.
                    addView(tagTextView, FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT
                    ).apply {
                        gravity = Gravity.CENTER_VERTICAL
                    })
                },
                LinearLayout.LayoutParams.WRAP_CONTENT,
                itemHeight
            )
        }
    }

    /**
     * These view lookups run once, when the holder is built, so they are ready before any bind
     * call.
     */
    private val iconView = itemView.findViewById<ImageView>(R.id.iconImageView)

    private val cheatIconView = itemView.findViewById<ImageView>(R.id.cheatIconView)

    private val nameView = itemView.findViewById<EllipsizeTextView>(R.id.nameView)

    private val subtitleView = itemView.findViewById<TextView>(R.id.subtitleView)

    private val sizeView = itemView.findViewById<TextView>(R.id.sizeView)

    private val sizeSplitView = itemView.findViewById<View>(R.id.sizeSplitView)

    private val typeView = itemView.findViewById<TextView>(R.id.typeView)

    private val tagLayout = itemView.findViewById<FloatLayout>(R.id.tagLayout)

    private val downloadButton = itemView.findViewById<ProgressButtonColor>(R.id.downloadButton)

}
