/*
 * Receives the game icon from Glide and asks the launcher to pin a shortcut that opens the game's
 * emulator entry activity with the game path and open action 0, picking the extracted path when
 * the game was unzipped.
 */
package com.norvinor.website.util

import com.norvinor.website.util.AppCacheUtils.getDownloadPath
import com.norvinor.website.util.AppCacheUtils.getEmuFullPath
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.support.v4.content.pm.ShortcutInfoCompat
import android.support.v4.content.pm.ShortcutManagerCompat
import android.support.v4.graphics.drawable.IconCompat
import com.norvinor.website.data.entity.DownloadEntity
import com.norvinor.website.data.entity.EmuSimulator
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

/**
 * 图标加载完成后创建桌面快捷方式
 * @property context 上下文
 */
class ShortcutTarget(
    private val item: DownloadEntity,
    private val simulator: EmuSimulator,
    private val context: Context
) : CustomTarget<Bitmap>() {
    /**
     * Called on Glide's success path only; if the icon fails to load, no shortcut is requested.
     */
    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        val filePath = if (item.getmUnzipSize() > 0) getDownloadPath(item) else getEmuFullPath(
            item.cn,
            item.romName,
            item.fileLink
        )
        val shortcut = Intent(Intent.ACTION_VIEW)
            .setClassName(simulator.packageName, "com.norvinor.EntryActivity")
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            .putExtra("extraMarketPath", filePath)
            .putExtra("extraMarketAction", 0)
        // The game title serves as both the shortcut id and its label.
        val shortcutInfo = ShortcutInfoCompat.Builder(context, item.title)
            .setIcon(IconCompat.createWithBitmap(resource))
            .setShortLabel(item.title)
            .setIntent(shortcut)
        ShortcutManagerCompat.requestPinShortcut(context, shortcutInfo.build(), null)
    }

    /**
     * The bitmap is used only inside onResourceReady, so nothing is held that needs releasing.
     */
    override fun onLoadCleared(placeholder: Drawable?) {}
}
