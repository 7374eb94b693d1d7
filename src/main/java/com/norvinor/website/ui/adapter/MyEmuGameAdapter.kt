/*
 * Binds each downloaded emulator game to a list row showing its cover, title, emulator name, an
 * optional selection checkbox and one action button. Selection lives on each entity's isChecked,
 * so it survives view recycling. The row checkbox only mirrors that value and passes each click on
 * to the listener given through setCheckBoxOnClickListener. Changing showCheckBox rebinds every
 * row, because convert reads it row by row. Whether fileLink is null or empty decides two things:
 * where the cover comes from and whether the button launches the game or tracks a download.
 */
package com.norvinor.website.ui.adapter

import android.content.res.Resources
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.ImageView
import com.norvinor.website.data.entity.DownloadEntity
import com.norvinor.website.settings.DensityUtils
import com.norvinor.website.ui.widget.CustomView.ProgressButtonColor
import com.norvinor.website.ui.widget.smooth.SmoothCheckBox
import com.norvinor.website.util.DownloadButtonHelper
import com.norvinor.website.util.EmulatorUtil
import com.norvinor.website.util.ImageLoader
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.leto.game.fcm.R

class MyEmuGameAdapter : BaseQuickAdapter<DownloadEntity, BaseViewHolder>(R.layout.adapter_my_emu_game_item) {

    //是否显示选择按钮
    var showCheckBox: Boolean = false
        set(value) {
            // Every row is rebound because the checkbox visibility is applied only inside convert.
            field = value
            notifyDataSetChanged()
        }

    //checkbox的点击回调
    private var checkBoxOnClickListener: View.OnClickListener? = null

    /**
     * Only one listener is kept, and a later call replaces it. It runs after the entity's
     * isChecked has been flipped, so it sees the new selection.
     */
    fun setCheckBoxOnClickListener(checkBoxOnClickListener: View.OnClickListener) {
        this.checkBoxOnClickListener = checkBoxOnClickListener
    }

    /**
     * 切换CheckBox显示
     */
    fun toggleShowCheckBox() {
        showCheckBox = !showCheckBox
    }

    override fun convert(helper: BaseViewHolder, item: DownloadEntity) {
        val itemView = helper.itemView
        val context = itemView.context
        val resources: Resources = context.resources

        //游戏图标
        val ivIcon = helper.getView<ImageView>(R.id.iv_icon)
        // The dimension comes back in pixels and is converted to dp before it is used as the
        // corner radius.
        val radius = DensityUtils.pxToDp(
            context,
            resources.getDimension(R.dimen.default_margin_small_xx)
        )

        //下载地址为空时使用默认封面
        val fileLink: String? = item.fileLink
        // With no file link, the bundled default cover is shown with rounded corners and item.icon
        // is ignored.
        if (fileLink == null || fileLink.isEmpty()) {
            ImageLoader.loadResourceCornerImage(
                mContext,
                R.drawable.cover_default_list,
                ivIcon,
                radius
            )
        } else {
            // Otherwise item.icon is loaded, with the default cover as the placeholder.
            ImageLoader.loadCornerImage(
                mContext,
                item.icon,
                ivIcon,
                R.drawable.cover_default_list,
                radius
            )
        }

       // In this library setGone(id, true) makes the view visible, so the checkbox area appears
       // only in selection mode. Title clicks go to the adapter's child-click listener.
       helper
            .setText(R.id.tv_title, item.title)                                 //游戏名
            .setText(R.id.tv_emu_name, EmulatorUtil.instance.getEmuName(item.cn))    //模拟器名
            .setGone(R.id.layout_check_box, showCheckBox)                       //checkbox显示与否
            .addOnClickListener(R.id.tv_title)                                  //游戏名Click事件

        //选择按钮
        val checkBox = helper.getView<SmoothCheckBox>(R.id.check_box)
        // The checked state is restored from the entity on every bind, because a recycled holder
        // may still show another row's state.
        checkBox.isChecked = item.isChecked
        checkBox.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The entity is flipped first and the view is synced to it, so the data stays the
                // source of truth.
                item.isChecked = !item.isChecked
                checkBox.isChecked = item.isChecked
                checkBoxOnClickListener?.onClick(v)
            }
        })
        // Tapping the larger surrounding area runs the checkbox's own click, so both paths share
        // one toggle and one callback.
        helper.getView<View>(R.id.layout_check_box).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                checkBox.performClick()
            }
        })

        //下载/启动按钮
        val btnDownload = helper.getView<ProgressButtonColor>(R.id.btn_download)
        btnDownload.setColors(
            ContextCompat.getColor(context, R.color.button_progress),
            ContextCompat.getColor(context, R.color.colorPrimary)
        )
        val romUrl = item.fileLink
        if (romUrl == null || romUrl.isEmpty()) {
            // With no link, the button gets state 3 and empty text, and a click launches the local
            // game instead of downloading.
            btnDownload.setState(3)
            btnDownload.setCurrentText("")
            btnDownload.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {

                    // If no emulator matches this cn and package name, the click does nothing.
                    // Missing unzip or ROM names are passed as empty strings.
                    var simulator = EmulatorUtil.instance.findSimulator(item.cn, item.packageName)
                    if (simulator != null) {
                        EmulatorUtil.instance.launchEmulator(
                            btnDownload.context,
                            item.unzipFileName ?: "",
                            item.romName ?: "",
                            0,
                            "",
                            simulator
                        )
                    }
                }
            })
        } else {
            // The button's tag is set to the entity it currently belongs to, and the helper then
            // runs the button's download states and clicks.
            btnDownload.tag = item
            DownloadButtonHelper.bindDownloadButton(
                item,
                btnDownload,
                mContext
            )
        }
    }
}
