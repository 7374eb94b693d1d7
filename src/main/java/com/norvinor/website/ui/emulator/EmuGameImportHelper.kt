/*
 * Imports a chosen game file into an emulator's storage and shows the progress on a
 * ProgressButtonColor. bind attaches the fragment and button, and the setters record the game
 * file, display name and emulator type. A click picks the type's default simulator and checks that
 * a new enough emulator app is installed, downloading it if not. It then copies the file, or
 * extracts one entry from a zip, on a TaskExecutor thread. Before writing, an EmuGameImportEntity
 * is saved in LocalEmuGameStore. refreshState compares the target file's length with that entity's
 * sourceSize to pick the label, and a click while the button is in state 1 deletes the target and
 * clears the record. bind must be called first, since clicks and refreshState do nothing without a
 * fragment and button.
 */
package com.norvinor.website.ui.emulator

import android.content.DialogInterface
import android.support.v4.app.Fragment
import android.text.Editable
import android.view.View
import com.norvinor.core.graphics2.LogUtil
import com.norvinor.website.data.entity.EmuGameImportEntity
import com.norvinor.website.data.entity.EmuSimulator
import com.norvinor.website.data.entity.MimeTypeFile
import com.norvinor.website.settings.AppPreferences
import com.norvinor.website.settings.LocalEmuGameStore
import com.norvinor.website.settings.TaskExecutor
import com.norvinor.website.ui.widget.AlertDialogFragment
import com.norvinor.website.ui.widget.CustomView.ProgressButtonColor
import com.norvinor.website.util.AppCacheUtils
import com.norvinor.website.util.EmulatorUtil
import com.norvinor.website.util.EmulatorUtil.EmuType
import com.norvinor.website.util.StringUtils
import com.norvinor.website.util.dialog.DeviceUtils3
import com.norvinor.website.util.dialog.UiHelper
import com.norvinor.website.util.handler.FileUtils2
import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Locale
import org.apache.tools.zip.ZipEntry
import org.apache.tools.zip.ZipFile

/**
 * 模拟器游戏导入辅助类
 */
class EmuGameImportHelper {

    /**
     * Set by bind. The click handler, refreshState, doImport and removeImportedFile all return
     * early while the fragment or button is null.
     */
    private var fragment: Fragment? = null
    private var button: ProgressButtonColor? = null
    /**
     * Supplies the source path, size and title; its displayName is edited in place by
     * setDisplayName.
     */
    private var gameFile: MimeTypeFile? = null
    private var emuType: EmuType? = null
    /**
     * Chosen by the click handler from the type's simulators and cleared by setEmuType.
     */
    private var simulator: EmuSimulator? = null

    companion object {
        fun newInstance(): EmuGameImportHelper = EmuGameImportHelper()
    }

    /***
     * 下载模拟器运行结果监听
     */
    private val downloadListener = object : EmulatorUtil.InstallCallback {
        override fun onFailure() {
            // Shows the failure toast only while a fragment is bound.
            fragment?.let {
                UiHelper.showStyledToast(it.context, "模拟器下载失败")
            }
        }

        override fun onSuccess() {
            // Resumes the import once the emulator download reports success.
            doImport()
        }
    }

    /**
     * 按钮事件
     */
    private val clickListener = View.OnClickListener {
        // Preconditions are checked in order: bound UI, then button state, game file, emulator
        // type and name. Only the first failing one shows a toast.
        val fragment = this.fragment ?: return@OnClickListener
        val c = this.button ?: return@OnClickListener
        // 状态1表示正在导入，此时点击移除已导入的文件
        if (c.state == 1) {
            removeImportedFile()
            return@OnClickListener
        }

        if (gameFile == null) {
            UiHelper.showStyledToast(fragment.context, "未选择游戏包")
            return@OnClickListener
        }
        if (emuType == null) {
            UiHelper.showStyledToast(fragment.context, "请选择模拟器类型")
            return@OnClickListener
        }
        val name = gameFile?.displayName
        if (name.isNullOrEmpty()) {
            UiHelper.showStyledToast(fragment.context, "请填写游戏名")
            return@OnClickListener
        }
        val type =
            EmulatorUtil.instance.findEmuType(emuType!!.emuType)
        // An unknown type gives an empty list, which leaves simulator unchanged.
        val list = type?.simulator ?: arrayListOf()
        // Keeps the last simulator flagged isDefault. If none is flagged, the earlier choice
        // stays, and that is null right after setEmuType.
        for (s in list) {
            simulator = if (s.isDefault) {
                s
            } else {
                simulator
            }
        }
        // No default simulator and no earlier choice, so the import cannot continue.
        if (simulator == null) {
            UiHelper.showToast(c.context, "获取模拟器出错！")
            return@OnClickListener
        }
        checkVersionAndDownload(c)
    }

    /**
     * 设置游戏名称
     */
    fun setDisplayName(editable: Editable?) {
        // An empty edit box stores null, which the click handler rejects with the "fill in name"
        // toast.
        gameFile?.displayName = if (editable.isNullOrEmpty()) null else editable.toString()
    }

    /**
     * 设置游戏文件
     */
    fun setGameFile(gameFile: MimeTypeFile?) {
        this.gameFile = gameFile
    }

    /**
     * 设置模拟器类型
     */
    fun setEmuType(emuType: EmuType?) {
        // Clearing the simulator makes the next click pick the new type's default instead of
        // reusing one from the previous type.
        this.simulator = null
        this.emuType = emuType
    }

    /**
     * 获取模拟器类型
     */
    fun getSelectedEmuType(): EmuType? {
        return emuType
    }

    /**
     * 绑定Fragment操作
     */
    fun bind(fragment: Fragment, c: ProgressButtonColor) {
        this.fragment = fragment
        c.setOnClickListener(clickListener)
        this.button = c

        // Syncs the label with any saved import as soon as the button is bound.
        refreshState()
    }

    /**
     * 刷新操作状态
     */
    fun refreshState() {
        val fragment = this.fragment ?: return
        val c = this.button ?: return
        // Without a saved record the button falls back to state 3 with the confirm label.
        val pendingImport =
            LocalEmuGameStore.takePendingImport(c.context) ?: return run {
                c.state = 3
                c.setCurrentText("确认导入")
            }
        // The saved record applies only when both the source path and the emulator type name match
        // the current selection.
        val isImported = gameFile?.path != null && gameFile?.path == pendingImport.sourcePath
        val isSame = emuType != null && emuType?.name == pendingImport.emuType?.name
        if (isSame && isImported) {
            val file = File(pendingImport.targetPath ?: "")
            if (file.exists()) {
                // A target as long as the source counts as finished, so the button offers launch.
                if (file.length() == pendingImport.sourceSize) {
                    c.state = 3
                    c.setCurrentText("启动")
                } else if (file.length() > 0) {
                    // For zips, sourceSize is the uncompressed size of the single entry that is
                    // written, so this ratio reaches 100 once it is done.
                    val f = file.length().toFloat() * 100 / pendingImport.sourceSize
                    // State 1 marks an import in progress, and the click handler treats a click in
                    // this state as cancel.
                    c.state = 1
                    // For example, 40 MB written of 100 MB gives f = 40.0 and the label "安装中
                    // 40.00%".
                    val format = String.format("安装中 %1$.2f%%", f)
                    c.setProgress(f); c.setCurrentText(format)
                } else {
                    c.state = 3
                    c.setCurrentText("确认导入")
                }
            } else {
                c.state = 3
                c.setCurrentText("确认导入")
            }
        } else {
            c.state = 3
            c.setCurrentText("确认导入")
        }
    }

    /**
     * 文件导入处理
     */
    private fun doImport() {
        // Reached either directly, when the installed emulator is new enough, or from
        // downloadListener after a download.
        val fragment = this.fragment ?: return
        val c = this.button ?: return
        val gameFile = gameFile ?: return
        val emuType = emuType ?: return
        val path = gameFile.path ?: ""
        val title = gameFile.title ?: ""
        val name = gameFile.displayName ?: title
        val emulatorUtil = EmulatorUtil.instance
        val mType = emulatorUtil.findEmuType(emuType.emuType)
        // Fails with a toast when the type is no longer found or the source file is missing.
        if (mType == null || !emulatorUtil.fileExists(path)) {
            UiHelper.showStyledToast(fragment.context, "文件不存在，导入失败")
            return
        }

        // A path such as "game.ZIP" is extracted only if the type has isUnZip set; otherwise it is
        // copied unchanged.
        val isZip = mType.isUnZip && path.endsWith(".zip", true)
        if (!isZip) {
            val targetPath = AppCacheUtils.getEmuFullPath(emuType.emuType, name, path)
            val file = File(targetPath)
            LogUtil.log("EMU_G_I_VIEW_HELPER", "path = $path\ntargetPath = $targetPath")
            // Built before copying so that refreshState can measure the target against sourceSize.
            val pendingImport = EmuGameImportEntity().apply {
                this.emuType = this@EmuGameImportHelper.emuType
                this.targetPath = targetPath
                extension = StringUtils.getFileNameExtension(title)
                fileName = title
                romName = name
                sourcePath = path
                sourceSize = gameFile.size
                emuSimulator = simulator
            }
            // For an existing target, the overwrite button deletes it, saves the record and
            // copies; the cancel button only dismisses the dialog.
            if (file.exists()) {
                AlertDialogFragment.AlertDialogBuilder(fragment.context).apply {
                    setMessage("该文件已存在，继续导入将覆盖原有文件。您也可以修改编辑框里的名称后再操作导入游戏")
                    setPositiveButton("覆盖文件",
                        OverwriteConfirmListener(file, c, pendingImport, path, targetPath, fragment, this@EmuGameImportHelper)
                    )
                    setNegativeButton("取消导入", DismissClickListener)
                }.show(fragment.childFragmentManager)
            } else {
                // The record is saved before the copy starts, so refreshState sees it from the
                // first byte.
                LocalEmuGameStore.savePendingImport(c.context, pendingImport)
                runFileTask(path, targetPath)
            }

        } else {
            // Free space is compared with the total uncompressed size of every entry in the
            // archive.
            val unCompressedZipSize = FileUtils2.getZipUncompressedSize(path)
            val freeSpace = DeviceUtils3.getExternalStorageAvailableSize(fragment.context)
            if (freeSpace < unCompressedZipSize) {
                UiHelper.showStyledToast(fragment.context, "SD卡储存空间不足,安装游戏失败")
                return
            }
            // Extraction runs off the UI thread; the record is saved inside extractZip once the
            // entry is known.
            TaskExecutor.getInstance()
                .execute(ImportEntryRunnable(name, title, path, unCompressedZipSize, fragment, this))

        }
    }

    /**
     * 移除导入的文件
     */
    private fun removeImportedFile() {
        val fragment = this.fragment ?: return
        val c = this.button ?: return
        // Deletes the target named by the saved record, then clears the record even when none was
        // found.
        val pendingImport = LocalEmuGameStore.takePendingImport(c.context)
        if (pendingImport != null) {
            val targetPath = pendingImport.targetPath
            if (targetPath != null) {
                val file = File(targetPath)
                if (file.exists()) file.delete()
            }
        }
        LocalEmuGameStore.clearPendingImport(c.context)
    }

    /**
     * 检测模拟器并下载
     */
    private fun checkVersionAndDownload(c: ProgressButtonColor) {
        // Non-null here because the click handler returns before this call when no simulator was
        // found.
        val mSimulator = simulator!!
        val packageName = mSimulator.packageName
        val versionCode = mSimulator.versionCode
        val installCode = DeviceUtils3.getAppVersionCode(c.context, packageName)
        // An installed version code of -1 is treated as not installed. For example, installed 5
        // and required 7 leads to a download with the upgrade flag true.
        if (installCode != -1 && installCode >= versionCode) {
            doImport()

        } else {
            val networkType = DeviceUtils3.getNetworkType(c.context)
            // 网络类型1为wifi
            if (networkType != 1 && networkType >= 0) {
                // The prompt appears only while the Wi-Fi reminder preference is on.
                if (AppPreferences.isWifiRemind()) {
                    UiHelper.showDialog(c.context,
                        "网络提醒", "当前使用非wifi流量下载，请确认是否继续(如不需提醒，请至 设置 处勾选配置)!", "继续",
                        DialogInterface.OnClickListener { di, i ->
                            EmulatorUtil.instance
                                .downloadEmulator(simulator!!, installCode != -1, c.context, downloadListener)
                        }, "取消", CancelClickListener)
                } else {
                    EmulatorUtil.instance
                        .downloadEmulator(mSimulator, installCode != -1, c.context, downloadListener)
                }
            } else {
                EmulatorUtil.instance
                    .downloadEmulator(mSimulator, installCode != -1, c.context, downloadListener)
            }
        }
    }

    /**
     * 解压Zip文件
     */
    private fun extractZip(unzipFolderPath: String, entity: EmuGameImportEntity) {
        // Runs on the executor thread from ImportEntryRunnable and does nothing if no button is
        // bound.
        val c = this.button ?: return
        try {
            // Entry names are decoded as GBK.
            val zipFile = ZipFile(entity.sourcePath, "GBK")
            var file: File
            val enumeration = zipFile.entries
            while (enumeration.hasMoreElements()) {
                val zipEntry = enumeration.nextElement() as ZipEntry
                val entryName = zipEntry.name
                // Entries whose names contain ".txt" or ".html" anywhere are skipped.
                if (entryName.toLowerCase(Locale.CHINESE).contains(".txt")
                    || entryName.toLowerCase(Locale.CHINESE).contains(".html")) {
                    continue
                }
                file = File(unzipFolderPath)
                if (!file.exists()) {
                    file.mkdirs()
                }
                file = File(file, entryName)
                // 跳过路径越出解压目录的条目
                if (!file.canonicalPath.startsWith(File(unzipFolderPath).canonicalPath + File.separator)) {
                    continue
                }
                // Points the record at the entry being written, so refreshState measures this
                // file.
                entity.targetPath = file.path
                LogUtil.log("EMU_G_I_VIEW_HELPER", "entryPath = ${entity.targetPath}")
                // Any old file is replaced by a new empty one, so progress starts from zero.
                if (file.exists()) {
                    file.delete()
                }
                if (!file.exists()) {
                    file.parentFile?.mkdirs()
                    file.createNewFile()
                }
                // Replaces the archive-wide size with this entry's uncompressed size before the
                // record is saved.
                entity.sourceSize = zipEntry.size
                LocalEmuGameStore.savePendingImport(c.context, entity)
                val inputStream = BufferedInputStream(
                    zipFile.getInputStream(zipEntry)
                )
                val bos = FileOutputStream(file)
                val bts = ByteArray(1024)
                var len = inputStream.read(bts)
                while (len != -1) {
                    bos.write(bts, 0, len)
                    len = inputStream.read(bts)
                }
                inputStream.close()
                bos.close()
                // Only the first entry that passes the filters is extracted.
                break
            }
            zipFile.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * 复制游戏文件
     */
    private fun runFileTask(source: String, target: String) {
        // The copy runs on the shared TaskExecutor, so the UI learns progress only through
        // refreshState.
        TaskExecutor.getInstance().execute(PathTaskRunnable(source, target))
    }

    /**
     * 复制文件任务
     *
     */
    private class PathTaskRunnable(private val source: String, private val target: String) :
        Runnable {
        override fun run() {
            FileUtils2.copyFile(source, target)

        }

    }

    /**
     * 覆盖已存在的文件并开始复制
     *
     */
    private class OverwriteConfirmListener internal constructor(
        private val file: File,
        private val color: ProgressButtonColor,
        private val entity: EmuGameImportEntity,
        private val path: String,
        private val targetPath: String,
        private val fragment: Fragment,
        private val helper: EmuGameImportHelper
    ) : DialogInterface.OnClickListener {

        /**
         * Deletes the old file, saves the record, then starts the copy, in the same order as the
         * no-conflict path.
         */
        override fun onClick(di: DialogInterface?, i: Int) {
            file.delete()
            LocalEmuGameStore.savePendingImport(color.context, entity)
            helper.runFileTask(path, targetPath)
            di?.dismiss()
        }
    }

    /**
     * 关闭对话框
     *
     */
    private object DismissClickListener : DialogInterface.OnClickListener {

        override fun onClick(di: DialogInterface?, i1: Int) {
            di?.dismiss()
        }
    }

    /**
     * 取消时不做处理
     *
     */
    private object CancelClickListener : DialogInterface.OnClickListener {

        override fun onClick(di: DialogInterface?, i: Int) {}
    }

    /**
     * 运行解压文件任务
     *
     */
    private class ImportEntryRunnable internal constructor(
        private val displayName: String,
        private val fileName: String,
        private val sourcePath: String,
        private val sourceSize: Long,
        private val fragment: Fragment,
        private val helper: EmuGameImportHelper
    ) : Runnable {

        override fun run() {
            // The folder comes from the current emulator type, display name and file name. The
            // emulator type and simulator are read from the helper when the task runs.
            val unzipFolderPath = AppCacheUtils.getEmuGameFilePath(helper.emuType!!.emuType, displayName, fileName)
            val entry = EmuGameImportEntity().apply {
                emuType = helper.emuType
                emuSimulator = helper.simulator
                extension = StringUtils.getFileNameExtension(this@ImportEntryRunnable.fileName)
                this.fileName = this@ImportEntryRunnable.fileName
                romName = displayName
                this.sourcePath = this@ImportEntryRunnable.sourcePath
                // Initially this is the whole archive's uncompressed size; extractZip overwrites
                // it with the chosen entry's size.
                this.sourceSize = this@ImportEntryRunnable.sourceSize
            }
            helper.extractZip(unzipFolderPath, entry)
        }

    }

}
