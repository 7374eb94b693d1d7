/*
 * Shows a full-screen black dialog that pages through image paths and lets the user save the shown
 * image. Callers build it with create or newInstance, which put the paths, the starting page and
 * the save directory into the arguments. onCreate reads them back, and onViewCreated wires up the
 * pager, the page counter and the save button. Each page is a PhotoPagerPreviewItemFragment from
 * the nested adapter, and a single tap on a page dismisses the dialog. Saving has Glide download
 * the current path into a file, then copies that file into a folder under the download root.
 */
package com.norvinor.website.ui.fragment

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.TintContextWrapper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.norvinor.website.util.ImageLoader
import com.norvinor.website.util.DialogUtils
import com.norvinor.website.util.dialog.DeviceUtils2
import com.norvinor.website.util.dialog.UiHelper
import com.norvinor.website.util.handler.FileUtils2 as FileOps
import com.norvinor.website.util.ui.activity.BaseActivity
import com.norvinor.website.ui.target.ImageTargetBase
import com.bumptech.glide.Glide
import com.bumptech.glide.request.transition.Transition
import com.leto.game.fcm.R
import it.sephiroth.android.library.imagezoom.ImageViewTouch
import java.io.File

class PhotoPagerPreviewerDialogFragment : DialogFragment() {

    companion object {
        /**
         * The bundle keys must match those read in onCreate, and pageIndex is not checked here;
         * setCurrentItem later clamps it to the page range.
         */
        fun create(pathArray: Array<String>, pageIndex: Int, directory: String): PhotoPagerPreviewerDialogFragment {
            val dialog = PhotoPagerPreviewerDialogFragment()
            val bundle = Bundle()
            bundle.putStringArray("path_array", pathArray)
            bundle.putInt("path_index", pageIndex)
            bundle.putString("save_dir", directory)
            dialog.arguments = bundle
            return dialog
        }

        @JvmStatic
        fun newInstance(pathArrayList: List<String>, pageIndex: Int, directory: String): PhotoPagerPreviewerDialogFragment {
            return create(pathArrayList.toTypedArray(), pageIndex, directory)
        }
    }

    /**
     * Stays null without arguments, and the pager then has zero pages.
     */
    private var pathArray: Array<String>? = null

    private var pageIndex: Int = 0

    /**
     * Called after the dialog's own dismiss handling in onDismiss; null means no extra callback.
     */
    private var dismissListener: DialogInterface.OnDismissListener? = null

    private var cachedViews: HashMap<Int, View>? = null

    /**
     * Sub-folder appended to the download root on save. The value "directory_locale" hides the
     * save button and is passed to every page as a flag.
     */
    private var saveDirectory: String? = ""

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        val arguments = this.arguments
        // Without arguments the fields keep their defaults: no paths, page 0 and an empty save
        // directory.
        if (arguments != null) {
            this.pathArray = arguments.getStringArray("path_array")
            this.pageIndex = arguments.getInt("path_index")
            this.saveDirectory = arguments.getString("save_dir")
        }
    }

    override fun onCreateView(inflater: android.view.LayoutInflater, viewGroup: ViewGroup?, bundle: Bundle?): View? {
        return LayoutInflater.from(this.context).inflate(R.layout.activity_photo_pager_preview, viewGroup, false)
    }

    override fun onDismiss(dialogInterface: DialogInterface) {
        super.onDismiss(dialogInterface)
        this.dismissListener?.onDismiss(dialogInterface)
    }

    /**
     * Window settings are applied in onStart, once the dialog exists. -1 is MATCH_PARENT, so the
     * window fills the screen; 48 is Gravity.TOP; and the opaque black background with full dim
     * hides what is behind.
     */
    override fun onStart() {
        super.onStart()
        val dialog = this.dialog
        if (dialog != null) {
            val window = dialog.window
            if (window != null) {
                // Removing the decor padding lets the pager reach the screen edges.
                window.decorView.setPadding(0, 0, 0, 0)
                val attributes = window.attributes
                attributes.width = -1
                attributes.height = -1
                attributes.dimAmount = 1.0f
                attributes.gravity = 48
                window.attributes = attributes
                window.setBackgroundDrawable(ColorDrawable(-16777216))
                window.setLayout(-1, -1)
            }
        }
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        initViews(view)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    fun clearViewCache() {
        cachedViews?.clear()
    }

    /**
     * A TintContextWrapper returns without showing. Any other context that is not an
     * AppCompatActivity fails the cast, and the exception is only logged.
     */
    fun show(context: Context) {
        try {
            if (context is TintContextWrapper) {
                return
            }
            show((context as AppCompatActivity).supportFragmentManager, "")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun show(fragmentManager: FragmentManager) {
        show(fragmentManager, "")
    }

    private fun initViews(view: View) {
        val countView = view.findViewById<TextView>(R.id.indexView)
        val vpPhotos = view.findViewById<ViewPager>(R.id.viewPager)
        val saveView = view.findViewById<ImageView>(R.id.saveView)
        saveView.visibility = if (this@PhotoPagerPreviewerDialogFragment.saveDirectory == "directory_locale") View.GONE else View.VISIBLE
        countView.text = String.format("", pageIndex + 1, pathArray?.size ?: 0)
        val photoPagerAdapter = PhotoPagerAdapter(childFragmentManager, pathArray, saveDirectory)
        vpPhotos.adapter = photoPagerAdapter
        // false jumps to the starting page without a scroll animation.
        vpPhotos.setCurrentItem(this.pageIndex, false)
        vpPhotos.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageSelected(i: Int) {
                // Keeps the counter in step with the selected page, using the same one-based index
                // as the initial text.
                countView.text = String.format("", i + 1, pathArray?.size ?: 0)
            }

            override fun onPageScrollStateChanged(i: Int) {
            }

            override fun onPageScrolled(i: Int, f: Float, i2: Int) {
            }
        })
        // The adapter forwards single taps on any page to this listener, which closes the whole
        // preview.
        photoPagerAdapter.clickListener = object : View.OnClickListener {
            override fun onClick(view: View?) {
                dismiss()
            }
        }
        saveView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                saveCurrentImage(vpPhotos)
            }
        })
    }

    private fun saveCurrentImage(vpPhotos: ViewPager) {
        // Returns early when UiHelper reports a repeated click.
        if (UiHelper.isRepeatedClick()) {
            return
        }
        val currentItem = vpPhotos.currentItem
        // With a null or empty path array the size falls back to 0, so no index passes.
        if (currentItem >= 0 && currentItem < (pathArray?.size ?: 0)) {
            val imgUrl = pathArray?.get(currentItem) ?: ""
            if (TextUtils.isEmpty(imgUrl)) {
                return
            }
            // Without an attached context nothing can be loaded or saved, so the method stops.
            val activity = context ?: return
            // Only the write permission is checked; if it is missing, a toast is shown and no
            // permission request is made.
            if (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                UiHelper.showStyledToast(activity, "文件写入失败")
                return
            }
            // downloadOnly makes Glide deliver the original downloaded file rather than a decoded
            // bitmap, so the bytes are copied unchanged.
            Glide.with(activity).downloadOnly().load(ImageLoader.buildGlideUrl(imgUrl!!)).into(object : ImageTargetBase(imgUrl) {
                override fun onLoadCleared(placeholder: Drawable?) {
                }

                override fun onResourceReady(resource: File, transition: Transition<in File>?) {
                    // The folder path is the download root joined directly to saveDirectory, so
                    // any separator must be part of one of the two strings.
                    val folderFile = File(DeviceUtils2.getDownloadRoot(activity) + this@PhotoPagerPreviewerDialogFragment.saveDirectory)
                    // mkdirs also creates any missing parent folders.
                    if (!folderFile.exists()) {
                        folderFile.mkdirs()
                    }
                    val saveFile: File
                    saveFile = if (imgUrl!!.endsWith("", true)) {
                        // Naming files by timestamp keeps successive saves from overwriting each
                        // other, unless two fall in the same millisecond.
                        File(folderFile, "${System.currentTimeMillis()}.gif")
                    } else {
                        File(folderFile, "${System.currentTimeMillis()}.jpg")
                    }
                    // After a successful copy, the media-scanner broadcast registers the new file.
                    // The cast to BaseActivity can fail for other contexts; that is caught, so the
                    // toast still appears.
                    if (FileOps.copyFile(resource.absolutePath, saveFile.absolutePath)) {
                        try {
                            (activity as BaseActivity).sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(saveFile)))
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                        UiHelper.showToast(activity, "" + saveFile.absolutePath)
                        DialogUtils.dismissLoading(activity)
                    } else {
                        UiHelper.showToast(activity, "")
                        DialogUtils.dismissLoading(activity)
                    }
                }
            })
        }
    }

    /**
     * FragmentStatePagerAdapter destroys off-screen page fragments and keeps only their saved
     * state, so a long path list does not keep every page alive.
     */
    class PhotoPagerAdapter(fragmentManager: FragmentManager, private val paths: Array<String>?, private var saveDirectory: String?) : FragmentStatePagerAdapter(fragmentManager) {

        var clickListener: View.OnClickListener? = null
        override fun getCount(): Int {
            return paths?.size ?: 0
        }

        /**
         * Builds a new page for each index. The boolean tells the page whether saveDirectory is
         * "directory_locale". The tap listener reads clickListener at tap time, so assigning it
         * after the adapter is attached still works.
         */
        override fun getItem(index: Int): Fragment {
            return PhotoPagerPreviewItemFragment.newInstance(paths?.get(index), this@PhotoPagerAdapter.saveDirectory == "directory_locale").apply {
                setOnTapListener(object : ImageViewTouch.OnImageViewTouchSingleTapListener {
                    override fun onSingleTapConfirmed() {
                        clickListener?.onClick(null)
                    }
                })
            }
        }
    }
}
