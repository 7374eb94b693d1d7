/*
 * Extracts a downloaded game archive in the background, records the outcome on the DownloadEntity
 * in the database, and posts the user-facing result to the main thread.
 */
package com.norvinor.website.util

import com.norvinor.website.util.AppCacheUtils.getDownloadPath
import com.norvinor.website.util.AppCacheUtils.getEmuGameFilePath
import android.content.Context
import android.content.Intent
import com.norvinor.website.AppApplication
import com.norvinor.website.data.database.DownloadDao
import com.norvinor.website.data.entity.DownloadEntity
import com.norvinor.website.util.broadcast.BroadcastActions
import com.norvinor.website.util.dialog.UiHelper
import com.norvinor.website.util.handler.FileUtils2
import java.io.File

/**
 * Started by EmulatorUtil.prepareGame after it has checked for enough free storage.
 */
class UnzipTask(
    private val filePath: String,
    private val game: DownloadEntity,
    private val context: Context
) : Runnable {

    override fun run() {
        val unzipFileName: String = FileUtils2.unzipFile(filePath,
            getEmuGameFilePath(game.cn, game.romName, game.fileLink), game)
        // An empty extracted name from FileUtils2.unzipFile counts as failure.
        val isSuccess: Boolean = unzipFileName.isNotEmpty()
        if (isSuccess) {
            // The archive is deleted only after a successful extract, so a failed run keeps it for
            // another try.
            File(filePath).delete()
            game.zipStatus = 1
            game.unzipFileName = unzipFileName
            DownloadDao.updateDownloadStatusAsync(context, game)
        } else {
            game.setCancelZip(true)
            DownloadDao.updateDownloadStatusAsync(context, game)
        }
        // Broadcasts and toasts are sent from the main thread; a success with no resolvable
        // install path is still reported as a launch failure.
        AppApplication.getMainHandler().post {
            if (isSuccess) {
                val unzipPath: String = getDownloadPath(game)
                if (unzipPath.isNotEmpty()) {
                    val intent = Intent(BroadcastActions.getAction(context, 5))
                    intent.putExtra("extra_object", game)
                    context.sendBroadcast(intent)
                } else {
                    UiHelper.showToast(context, "找不到游戏安装路径，启动失败")
                }
            } else {
                UiHelper.showToast(context, "安装游戏失败")
            }
        }
    }
}
