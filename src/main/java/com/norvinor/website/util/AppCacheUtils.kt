/*
 * Builds every file path the app uses under the storage root from DeviceUtils2, and measures or
 * empties the cache folders. Download links map to file names through apkFileName and baseName.
 * App installers and data zips share the apps folder, while emulator games go in emu/ under a
 * subfolder named by the absolute emulator type. The size and clearing functions walk the same
 * list of folders, so the total counted is what clearAllCache empties.
 */
package com.norvinor.website.util

import android.content.Context
import com.norvinor.website.AppApplication
import com.norvinor.website.data.entity.DownloadEntity
import com.norvinor.website.settings.DensityUtils
import com.norvinor.website.util.dialog.DeviceUtils2
import com.norvinor.website.util.handler.FileUtils2
import java.io.File

/**
 * Where the app keeps its files under the shared storage
 * ("/Android/data/com.norvinor.market/{apps,images,emu}/"), the paths of downloaded packages and
 * emulator games, and the sizes and clearing of the caches.
 */
object AppCacheUtils {

    private const val APP_FOLDER = "/Android/data/com.norvinor.market/"

    private fun baseDir(): String {
        return DeviceUtils2.getStorageRoot(AppApplication.getmApplicationContext()) + APP_FOLDER
    }

    @JvmStatic
    fun getAppsDir(): String = baseDir() + "apps/"

    @JvmStatic
    fun getEmuDir(): String = baseDir() + "emu/"

    /**
     * The file name in a download link: its last path segment, without the query.
     */
    @JvmStatic
    fun apkFileName(fileLink: String?): String {
        // Null or empty links give "", and a link with no slash is returned whole;
        // a/b/game.apk?v=2 gives game.apk.
        if (fileLink.isNullOrEmpty()) {
            return ""
        }
        var link: String = fileLink
        val query = link.indexOf('?')
        if (query >= 0) {
            link = link.substring(0, query)
        }
        return link.substring(link.lastIndexOf('/') + 1)
    }

    private fun baseName(fileLink: String?): String {
        val name = apkFileName(fileLink)
        val dot = name.lastIndexOf('.')
        // Only the last extension is dropped, and only when the dot is not the first character;
        // game.tar.gz gives game.tar, while .hidden stays as it is.
        return if (dot > 0) name.substring(0, dot) else name
    }

    /**
     * The downloaded installer of an app.
     */
    @JvmStatic
    fun getApkPath(fileLink: String?): String = getAppsDir() + baseName(fileLink) + ".apk"

    /**
     * The downloaded data package (installer and data in one zip) of an app.
     */
    @JvmStatic
    fun getDataPath(fileLink: String?): String = getAppsDir() + baseName(fileLink) + ".zip"

    /**
     * Where an installed app is exported to, as an installer; with unique, a name already taken
     * gets a number.
     */
    @JvmStatic
    fun getApkFilePath(title: String?, unique: Boolean): String = exportPath(title, ".apk", unique)

    /**
     * Where an installed app is exported to, with its data, as one zip.
     */
    @JvmStatic
    fun getDataFilePath(title: String?, unique: Boolean): String = exportPath(title, ".zip", unique)

    private fun exportPath(title: String?, extension: String, unique: Boolean): String {
        // Characters not allowed in file names become underscores, and a missing title becomes
        // app.
        val name = (title ?: "app").replace(Regex("[\\\\/:*?\"<>|]"), "_")
        var path = getAppsDir() + name + extension
        var index = 1
        // With unique, taken names get a counter (Game.apk, then Game(1).apk, Game(2).apk); the
        // apps folder is created before the path is returned.
        while (unique && File(path).exists()) {
            path = getAppsDir() + name + "(" + index++ + ")" + extension
        }
        File(path).parentFile?.mkdirs()
        return path
    }

    /**
     * The downloaded file of an emulator game of emulator type emuType.
     */
    @JvmStatic
    fun getEmuFullPath(emuType: Int, romName: String?, fileLink: String?): String {
        // The sign of the emulator type is dropped, so -3 and 3 share one folder.
        return getEmuDir() + Math.abs(emuType) + "/" + apkFileName(fileLink)
    }

    /**
     * The downloaded file of a download: an emulator game's (negative CN) or an app's installer.
     */
    @JvmStatic
    fun getDownloadFilePath(emuType: Int, romName: String?, fileLink: String?): String {
        // The sign of emuType picks the kind: below zero is an emulator game, while zero or above
        // is an app installer.
        return if (emuType < 0) getEmuFullPath(emuType, romName, fileLink) else getApkPath(fileLink)
    }

    /**
     * The game file of an emulator game once unpacked: named by its rom name, or by the
     * downloaded file's name without its extension when there is none.
     */
    @JvmStatic
    fun getEmuGameFilePath(emuType: Int, romName: String?, fileLink: String?): String {
        // When there is no rom name, the name is the downloaded file's base name, for example game
        // from a/b/game.zip.
        val name = if (romName.isNullOrEmpty()) baseName(fileLink) else romName
        return getEmuDir() + Math.abs(emuType) + "/" + name
    }

    /**
     * The unpacked game of a download; "" when it has neither rom name nor link.
     */
    @JvmStatic
    fun getDownloadPath(entity: DownloadEntity): String {
        if (entity.romName.isNullOrEmpty() && entity.fileLink.isNullOrEmpty()) {
            return ""
        }
        return getEmuGameFilePath(entity.cn, entity.romName, entity.fileLink)
    }

    @JvmStatic
    fun formatSize(size: Long): String = DensityUtils.formatFileSize(size)

    /**
     * Downloaded packages (the apps folder).
     */
    @JvmStatic
    fun getDownloadCacheSize(context: Context): Long = FileUtils2.getFolderSize(File(getAppsDir()))

    /**
     * Downloaded packages plus the app's caches (internal and external cache folders, images).
     */
    @JvmStatic
    fun getTotalCacheSize(context: Context): Long {
        // Each folder's size comes from FileUtils2.getFolderSize; the external cache folder is
        // counted only when the context has one.
        return getDownloadCacheSize(context) + otherCacheFolders(context).map { FileUtils2.getFolderSize(it) }.sum()
    }

    @JvmStatic
    fun clearDownloadCache(context: Context) {
        deleteContents(File(getAppsDir()))
    }

    @JvmStatic
    fun clearOtherCache(context: Context) {
        otherCacheFolders(context).forEach { deleteContents(it) }
    }

    @JvmStatic
    fun clearAllCache(context: Context) {
        clearDownloadCache(context)
        clearOtherCache(context)
    }

    private fun otherCacheFolders(context: Context): List<File> {
        val folders = mutableListOf<File>()
        // The internal and external cache folders are added only when they are not null; the
        // images folder is always added.
        context.cacheDir?.let { folders.add(it) }
        context.externalCacheDir?.let { folders.add(it) }
        folders.add(File(baseDir() + "images/"))
        return folders
    }

    /**
     * Deletes what a folder holds but keeps the folder itself.
     */
    private fun deleteContents(folder: File) {
        // A folder that does not exist or can't be listed gives null from listFiles and is left as
        // it is.
        folder.listFiles()?.forEach { FileUtils2.deleteRecursively(it) }
    }
}
