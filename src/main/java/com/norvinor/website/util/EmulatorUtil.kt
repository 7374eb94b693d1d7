/*
 * Installs, launches and removes emulator games from one shared instance that caches the emulator
 * type list loaded from preferences. Lookups by emulator type and package name resolve a game to
 * its EmuSimulator, and launches then go to that emulator's entry activity with the game path as
 * an Intent extra. Deleting Java games with a download link first hands their paths to the
 * emulator for a result. The callback and pending game list are held until onActivityResult or a
 * failure path calls clearCallback. Emulator APKs are downloaded with OkGo, checked by MD5 and
 * passed to the installer.
 */
package com.norvinor.website.util

import com.norvinor.website.util.AppCacheUtils.getDownloadPath
import com.norvinor.website.util.AppCacheUtils.getEmuFullPath
import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.support.v4.app.Fragment
import android.support.v4.content.pm.ShortcutManagerCompat
import android.view.Window
import com.alibaba.fastjson.JSON
import com.norvinor.website.AppApplication
import com.norvinor.website.data.database.DownloadDao
import com.norvinor.website.data.entity.DownloadEntity
import com.norvinor.website.data.entity.EmuGameTypeEntity
import com.norvinor.website.data.entity.EmuSimulator
import com.norvinor.website.settings.AppPreferences
import com.norvinor.website.settings.DownloadManager2
import com.norvinor.website.settings.LocalEmuGameStore
import com.norvinor.website.settings.TaskExecutor
import com.norvinor.website.ui.widget.DownloadProgressDialog
import com.norvinor.website.util.dialog.ApkInstallUtils
import com.norvinor.website.util.dialog.DeviceUtils2
import com.norvinor.website.util.dialog.DeviceUtils3
import com.norvinor.website.util.dialog.UiHelper
import com.norvinor.website.util.handler.FileUtils2
import com.bumptech.glide.Glide
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.FileCallback
import com.lzy.okgo.model.Progress
import com.lzy.okgo.model.Response
import java.io.File
import kotlin.math.abs

/**
 * 模拟器工具,用于模拟器安装、下载、调用
 * 所有模拟器,游戏类型定义。需要使用时调用该类。并添加相应游戏类型
 */
class EmulatorUtil {

    /**
     * Created on first use and never replaced, so every lookup sees the same list instance;
     * saveEmulatorList changes it only in place.
     */
    private val emulatorListLazy = lazy {
        ArrayList<EmuGameTypeEntity>()
    }
    /**
     * Completion handler from handleDownloads, kept while the emulator handles the delete;
     * non-null marks a delete in progress.
     */
    private var callback: (() -> Unit)? = null
    /**
     * Games whose files are deleted once the emulator returns RESULT_OK; cleared together with
     * callback.
     */
    private var pendingGames: List<DownloadEntity>? = null

    /**
     * Fills the cache from stored JSON at construction; bad JSON is only logged and leaves the
     * list empty.
     */
    init {
        val json = AppPreferences.getEmuType()
        if (json.isNotEmpty()) {
            try {
                val saveList = JSON.parseArray(json, EmuGameTypeEntity::class.java)
                saveEmulatorList(saveList)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Runs the callback before clearing the fields, so a later onActivityResult finds no callback
     * and returns early.
     */
    private fun clearCallback() {
        callback?.invoke()
        callback = null
        pendingGames = null
    }

    private fun getEmulatorList(): ArrayList<EmuGameTypeEntity> {
        return emulatorListLazy.value
    }

    fun getEmuGameList(): ArrayList<EmuGameTypeEntity> {
        return getEmulatorList()
    }

    /**
     * The sign of emuType is ignored, so -3 and 3 both match the entry whose emuType is 3; the
     * first match wins.
     */
    fun getEmuName(emuType: Int): String {
        val emuTypeAbs = abs(emuType)
        for (entity in getEmulatorList()) {
            if (entity.emuType == emuTypeAbs) {
                return entity.emuName
            }
        }
        return "未知模拟器类型"
    }

    /**
     * Returns an empty list when nothing is stored or parsing fails; the in-memory cache is left
     * as it was in both cases.
     */
    fun loadEmulatorList(): List<EmuGameTypeEntity> {
        val json = AppPreferences.getEmuType()
        if (json.isNotEmpty()) {
            try {
                val saveList = JSON.parseArray(json, EmuGameTypeEntity::class.java)
                //加载完成后重新保存到内存缓存
                saveEmulatorList(saveList)
                return saveList
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return arrayListOf()
    }

    fun createShortcut(context: Context, item: DownloadEntity) {
        // Without a matching simulator no shortcut can target an emulator, so the user is told and
        // nothing else happens.
        val simulator: EmuSimulator = findSimulator(item.cn, item.packageName)
            ?: run {
                UiHelper.showToast(context, "未找到该类型")
                return
            }
        if (ShortcutManagerCompat.isRequestPinShortcutSupported(context)) {
            // The icon loads asynchronously; ShortcutTarget pins the shortcut only once the bitmap
            // is ready.
            Glide.with(context).asBitmap().load(ImageLoader.buildGlideUrl(item.icon)).into(
                ShortcutTarget(item, simulator, context)
            )
        } else {
            UiHelper.showWarningDialog(context, "不支持发送快捷方式")
        }
    }

    /**
     * 保存模拟器列表
     */
    fun saveEmulatorList(list: List<EmuGameTypeEntity>) {
        // An empty list is ignored so a good cached list is never wiped out.
        if (list.isEmpty()) return
        getEmulatorList().clear()
        getEmulatorList().addAll(list)
    }

    /**
     * 根据模拟器type查找对应的游戏类
     */
    fun findEmuType(emuType: Int): EmuGameTypeEntity? {
        val emuTypeAbs = abs(emuType)
        for (entity in getEmulatorList()) {
            if (entity.emuType == emuTypeAbs) {
                return entity
            }
        }
        return null
    }

    fun isEmulatorInstalled(emulatorPackageName: String): Boolean {
        return DeviceUtils3.getAppVersionCode(AppApplication.getmApplicationContext(), emulatorPackageName) != -1
    }

    /**
     * An exact package match wins even if it comes after the default; failing that, the first
     * isDefault simulator is used. With simulators [A default, B], package B gives B, package C
     * gives A, and with no default C gives null.
     */
    fun findSimulator(emuType: Int, packageName: String): EmuSimulator? {
        val emuTypeAbs = abs(emuType)
        val emulatorList = getEmulatorList()
        val emuGameType = emulatorList.firstOrNull { it.emuType == emuTypeAbs }
        if (emuGameType == null) {
            return null
        }
        var defaultSimulator: EmuSimulator? = null
        for (simulator in emuGameType.simulator) {
            //查找该模拟器类型的默认模拟器
            if (defaultSimulator == null && simulator.isDefault) {
                defaultSimulator = simulator
            }
            //找到相应包名的模拟器
            if (simulator.packageName == packageName) {
                return simulator
            }
        }
        return defaultSimulator
    }

    /**
     * 打开游戏，找不到模拟器或游戏文件时给出提示
     */
    fun launchGame(context: Context, game: DownloadEntity) {
        val emuGameType = findEmuType(game.cn)
        val simulator = findSimulator(game.cn, game.packageName)
        if (emuGameType == null || simulator == null) {
            UiHelper.showToast(context, "未找到该模拟器类型")
            return
        }
        // An unzip size above zero means the archive was extracted, so the extracted path is used;
        // otherwise the game file is launched directly.
        val filePath = if (game.getmUnzipSize() > 0) getDownloadPath(game) else getEmuFullPath(
            game.cn,
            game.romName,
            game.fileLink
        )
        launchEmulator(
            context, filePath, game.title, game.appId, game.cheat, simulator
        )
    }

    /**
     * Runs on the calling thread up to the storage check, then extracts in the background with
     * UnzipTask.
     */
    fun prepareGame(game: DownloadEntity) {
        val context = AppApplication.getmApplicationContext()
        val zipFilePath = getEmuFullPath(game.cn, game.romName, game.fileLink)
        if (!fileExists(zipFilePath)) {
            UiHelper.showToast(context, "未找到该游戏,安装游戏失败")
            return
        }
        // The uncompressed size is stored before the space check, so it is recorded even when
        // extraction is then refused.
        val unzipSize = FileUtils2.getZipUncompressedSize(zipFilePath)
        game.setmUnzipSize(unzipSize)
        DownloadDao.updateUnzipSizeAsync(context, game)
        // 检查存储空间。

        val availableSize = DeviceUtils3.getExternalStorageAvailableSize(context)
        // Compares against the full uncompressed size; e.g. 800 MB needed with 500 MB free marks
        // the zip cancelled and stops.
        if (availableSize < unzipSize) {
            game.setCancelZip(true)
            DownloadDao.updateDownloadStatusAsync(context, game)
            UiHelper.showToast(context, "SD卡储存空间不足,安装游戏失败")
            return
        }
        val unzipTask = UnzipTask(zipFilePath, game, context)
        TaskExecutor.getInstance().execute(unzipTask)
    }

    /**
     * 启动模拟器，并运行游戏
     * @param context 主体Activity
     * @param filePath 文件路径
     * @param emulator 模拟器类型
     */
    fun launchEmulator(
        context: Context,
        filePath: String,
        gameName: String,
        gameId: Long,
        cheat: String,
        emulator: EmuSimulator
    ) {
        if (!fileExists(filePath)) {
            UiHelper.showToast(context, "未找到该游戏")
            return
        }
        // An open action of 0 starts the game.
        startEmulatorGame(
            context,
            emulator,
            filePath,
            gameName,
            gameId,
            cheat,
            0
        )
    }

    /**
     * 删除游戏
     * @param context 上下文
     * @param data 游戏选择列表
     * @param callback 删除完成后的回调
     */
    fun handleDownloads(context: Context, data: List<DownloadEntity>, callback: () -> Unit) {
        val netGamelList: MutableList<DownloadEntity> = ArrayList()
        val commonGameList: MutableList<DownloadEntity> = ArrayList()
        // Entries whose type or simulator is not found are skipped and stay on disk untouched.
        for (downloadEntity in data) {
            val simulator = findSimulator(downloadEntity.cn, downloadEntity.packageName)
            val emuGameType = findEmuType(downloadEntity.cn)
            if (emuGameType == null || simulator == null) {
                continue
            }
            // 如果是java模拟器且文件链接不为空的
            if (emuGameType.emuType == EmuType.JAVA.emuType && !downloadEntity.fileLink
                    .isNullOrEmpty()
            ) {
                netGamelList.add(downloadEntity)
            } else {
                commonGameList.add(downloadEntity)
            }
        }
        // Other games are deleted at once: imported ones (no link) leave the local store,
        // downloaded ones lose their record and files.
        if (commonGameList.isNotEmpty()) {
            for (entity in commonGameList) {
                if (entity.fileLink.isNullOrEmpty()) {
                    LocalEmuGameStore.removeImport(context, entity)
                } else {
                    DownloadManager2.removeDownload(context, entity, false)
                    DownloadManager2.deleteDownloadFiles(context, entity)
                }
            }
        }
        if (netGamelList.isNotEmpty()) {
            // Saved so onActivityResult can finish the delete after the emulator returns.
            this.callback = callback
            this.pendingGames = netGamelList
            val pathList: ArrayList<String> = ArrayList<String>()
            var defaultSimulator: EmuSimulator? = null
            var defaultEmu: EmuGameTypeEntity? = null
            for (game in netGamelList) {
                // The first game with a known simulator and type decides which emulator receives
                // the whole path list.
                if (defaultEmu == null || defaultSimulator == null) {
                    defaultSimulator = findSimulator(game.cn, game.packageName)
                    defaultEmu = findEmuType(game.cn)
                }
                val unzipPath = if (game.fileLink.isNullOrEmpty()) {
                    game.unzipFileName ?: ""
                } else {
                    getEmuFullPath(game.cn, game.romName, game.fileLink)
                }
                pathList.add(unzipPath)
            }
            if (defaultSimulator != null) {
                // The lambda only runs if the emulator can't be started; it deletes the games
                // directly and then completes through clearCallback.
                launchMultiGames(context, pathList, defaultSimulator) {
                    for (entity in netGamelList) {
                        if (entity.fileLink.isNullOrEmpty()) {
                            LocalEmuGameStore.removeImport(context, entity)
                        } else {
                            DownloadManager2.removeDownload(
                                context,
                                entity,
                                false
                            )
                            DownloadManager2.deleteDownloadFiles(context, entity)
                        }
                    }
                    clearCallback()
                }
            } else {
                for (entity in netGamelList) {
                    if (entity.fileLink.isNullOrEmpty()) {
                        LocalEmuGameStore.removeImport(context, entity)
                    } else {
                        DownloadManager2.removeDownload(
                            context,
                            entity,
                            false
                        )
                        DownloadManager2.deleteDownloadFiles(context, entity)
                    }
                }
                clearCallback()
            }
        } else {
            // No emulator round-trip is needed, so the caller is notified right after the direct
            // deletions.
            callback()
        }
    }

    /**
     * Expected to be forwarded from the hosting Activity; any other request or result leaves the
     * pending delete in place.
     */
    fun onActivityResult(context: Context, requestCode: Int, resultCode: Int, data: Intent?) {
        if (callback == null) {
            return
        }
        val netGamelList = pendingGames ?: return
        when (resultCode) {
            -1 -> {
                when (requestCode) {
                    1024 -> {
                        for (entity in netGamelList) {
                            DownloadManager2.removeDownload(context, entity, false)
                            DownloadManager2.deleteDownloadFiles(context, entity)
                        }
                        clearCallback()
                    }
                }
            }
        }
    }

    /**
     * 将多款游戏的路径交给模拟器处理
     * @param activity 上下文，为Activity时等待结果返回
     * @param games 所有游戏的完整路径列表
     * @param simulator 模拟器信息
     */
    private fun launchMultiGames(
        activity: Context,
        games: ArrayList<String>,
        simulator: EmuSimulator,
        onFailInvoke: () -> Unit
    ) {
        // The path list goes with open action 2. An Activity context gets a result back, other
        // contexts start without one, and if the emulator is missing or the start throws,
        // onFailInvoke deletes the games anyway.
        try {
            if (isEmulatorInstalled(simulator.packageName)) {
                val name = ComponentName(simulator.packageName, "com.norvinor.EntryActivity")
                val intent = Intent()
                intent.component = name
                intent.putExtra("extraMarketPath", games)
                intent.putExtra("extraMarketAction", 2)
                val target: Any = activity
                if (target is Fragment) {
                    target.startActivityForResult(
                        intent,
                        1024
                    )
                } else if (activity is Activity) {
                    activity.startActivityForResult(
                        intent, 1024
                    )
                } else {
                    activity.startActivity(intent)
                }
            } else {
                onFailInvoke()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            onFailInvoke()
        }
    }

    fun fileExists(filePath: String): Boolean {
        return File(filePath).exists()
    }

    /**
     * 启动模拟器
     * @param context 上下文
     * @param emulator 模拟器信息
     * @param filePath 游戏文件路径
     * @param gameName 游戏名称
     * @param gameId 游戏id
     * @param cheat 游戏金手指
     * @param openAction 开启模式，启动游戏为0
     */
    private fun startEmulatorGame(
        context: Context,
        emulator: EmuSimulator,
        filePath: String,
        gameName: String,
        gameId: Long,
        cheat: String?,
        openAction: Int
    ) {
        // Launches only when the installed version code is at least the simulator's required one;
        // otherwise nothing happens and no message is shown.
        try {
            val versionCode =
                DeviceUtils3.getAppVersionCode(context, emulator.packageName)
            if (versionCode >= emulator.versionCode && isEmulatorInstalled(emulator.packageName)) {
                val name = ComponentName(emulator.packageName, "com.norvinor.EntryActivity")
                val intent = Intent()
                intent.component = name
                intent.putExtra("extraMarketPath", filePath)
                intent.putExtra("extraMarketAction", openAction)
                intent.putExtra("extraMarketGameName", gameName)
                intent.putExtra("extraMarketGameId", gameId)
                intent.putExtra("extraMarketCheat", cheat)
                // NEW_TASK lets a non-Activity context such as the application start the emulator.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                context.startActivity(intent)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 下载模拟器安装包并安装模拟器
     * @param simulator 模拟器信息
     */
    fun downloadEmulator(
        simulator: EmuSimulator,
        isUpdate: Boolean,
        context: Context,
        installCallback: InstallCallback?
    ) {
        // Links without "http" are treated as relative and prefixed with the app host.
        var fileLink = simulator.fileLink
        if (!fileLink.contains("http")) {
            fileLink = AppPreferences.getAppHost() + fileLink
        }
        val downloadProgressDialog = DownloadProgressDialog(context)
        downloadProgressDialog.setCancelable(false)
        downloadProgressDialog.setCanceledOnTouchOutside(false)
        downloadProgressDialog.setTitle(if (isUpdate) "更新模拟器" else "安装模拟器")
        downloadProgressDialog.setMessage("下载模拟器中,安装模拟器后将继续操作")
        // Requests are tagged with the context, so dismissing the dialog cancels every OkGo
        // request carrying that tag, including after a finished download.
        downloadProgressDialog.setOnDismissListener { OkGo.getInstance().cancelTag(context) }
        downloadProgressDialog.show()
        val window: Window? = downloadProgressDialog.window
        if (window != null) {
            UiHelper.setWindowWidthRatio(window, 0.8f)
        }
        val absolutePath =
            DeviceUtils2.getAppDataPath(context) + "/Android/data/com.norvinor.market/emu/"
        OkGo.get<File>(fileLink)
            .headers("Referer", "http://www.downloads.example/")
            .tag(context)
            .execute(object : FileCallback(absolutePath, "") {
                // A non-empty MD5 that does not match (compared case-insensitively) deletes the
                // file and reports failure; with no MD5 the file is installed unchecked.
                override fun onSuccess(response: Response<File>?) {
                    val file = response?.body()
                    if (file != null) {
                        // 检查MD5
                        if (simulator.md5.isNotEmpty() && !checkMd5(file, simulator.md5)) {
                            file.delete()
                            UiHelper.showToast(
                                context,
                                "下载模拟器文件不完整，请重新下载"
                            )
                            installCallback?.onFailure()
                            return
                        }
                        ApkInstallUtils.installApk(context, file.path)
                        // Reports success once the installer has been started, not when
                        // installation completes.
                        installCallback?.onSuccess()
                    }
                }

                override fun onError(response: Response<File>?) {
                    super.onError(response)
                    UiHelper.showToast(context, "下载出错")
                    installCallback?.onFailure()
                }

                // Runs after both success and error, so the dialog always closes.
                override fun onFinish() {
                    super.onFinish()
                    downloadProgressDialog.dismiss()
                }

                override fun downloadProgress(progress: Progress?) {
                    super.downloadProgress(progress)
                    if (progress != null) {
                        // The fraction is scaled to a percentage, e.g. 0.437 shows 43.
                        downloadProgressDialog.setProgress((progress.fraction * 100).toInt())
                    }
                }
            })
    }

    private fun checkMd5(file: File, md5: String): Boolean {
        if (!file.exists()) {
            return false
        }
        return FileUtils2.getFileMd5(file).equals(md5, true)
    }

    /**
     * Outcome of downloadEmulator; onSuccess means the installer was started.
     */
    interface InstallCallback {
        fun onSuccess()
        fun onFailure()
    }

    /**
     * 模拟器类型
     */
    enum class EmuType(val emuType: Int, val extensions: Array<String>) {
        JAVA(1, arrayOf("jar")),
        PSP(2, arrayOf("iso", "cso", "elf", "zip")),
        GBA(3, arrayOf("gba", "zip")),
        FC(4, arrayOf()),
        ARCADE(5, arrayOf()),
        SFC(6, arrayOf()),
        MAME(7, arrayOf("zip")),
        MamePlus(8, arrayOf()),
        NDS(9, arrayOf("zip", "nds")),
        GBC(10, arrayOf("gb", "gbc", "zip")),
        MD(11, arrayOf());
    }

    /**
     * Shared app-wide, so the cached list, pending callback and pending games are common to all
     * callers.
     */
    companion object {
        val instance: EmulatorUtil = SingletonHolder.emulator
    }

    private object SingletonHolder {
        val emulator = EmulatorUtil()
    }
}
