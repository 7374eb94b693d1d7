/*
 * Shows one zoomable photo from a path passed in the arguments, with a loading indicator while
 * Glide fetches it. initViews starts the indicator and loads the image into an ImageViewTouch.
 * ImageLoadListener hides the indicator whether the load succeeds or fails. Single taps on the
 * image are forwarded to whatever tapListener is set at the moment of the tap.
 */
package com.norvinor.website.ui.fragment

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.norvinor.website.R
import com.norvinor.website.util.DialogUtils
import com.norvinor.website.util.ImageLoader
import com.norvinor.website.util.ui.activity.BaseFragment
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import it.sephiroth.android.library.imagezoom.ImageViewTouch
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase

class PhotoPagerPreviewItemFragment : BaseFragment() {

    /**
     * Readable from outside but settable only through setOnTapListener. While it is null, taps do
     * nothing.
     */
    var tapListener: ImageViewTouch.OnImageViewTouchSingleTapListener? = null
        private set

    private val path: String by lazy {
        arguments?.getString("ARG_PARAM_PATH") ?: ""
    }

    /**
     * False when the argument is absent, so the path then always goes through
     * ImageLoader.buildGlideUrl.
     */
    private val isLocalPath: Boolean by lazy {
        arguments?.getBoolean("ARG_PARAM_LOCAL", false) ?: false
    }

    companion object {
        fun newInstance(path: String?, isLocal: Boolean): PhotoPagerPreviewItemFragment {
            return PhotoPagerPreviewItemFragment().apply {
                val bundle = Bundle()
                bundle.putString("ARG_PARAM_PATH", path)
                bundle.putBoolean("ARG_PARAM_LOCAL", isLocal)
                arguments = bundle
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.item_photo_pager_preview_fragment
    }

    override fun initViews(view: View?) {
        if (view != null) {
            val loadingView = view.findViewById<ImageView>(R.id.loadingView)
            if (loadingView != null) {
                val imageView = view.findViewById<ImageViewTouch>(R.id.imageView)
                if (imageView != null) {
                    DialogUtils.showLoadingView(null, loadingView)
                    Glide.with(imageView)
                        .asDrawable()
                        .load(if (isLocalPath && !path.startsWith("http", true)) {
                            path } else { ImageLoader.buildGlideUrl(path) })
                        .error(R.drawable.ic_app_placeholder)
                        .addListener(ImageLoadListener(loadingView))
                        .into(imageView)
                    // Fits the whole image to the view, and zoom gestures start from that size.
                    imageView.displayType = ImageViewTouchBase.DisplayType.FIT_TO_SCREEN
                    // Wraps tapListener instead of passing it in directly, so a listener set after
                    // initViews still receives taps.
                    imageView.setSingleTapListener(object : ImageViewTouch.OnImageViewTouchSingleTapListener {
                        override fun onSingleTapConfirmed() {
                            tapListener?.onSingleTapConfirmed()
                        }
                    })
                }
            }
        }
    }

    /**
     * Holds the loading indicator, not the photo view, and hides it on either outcome.
     */
    private class ImageLoadListener(private val imageView: ImageView): RequestListener<Drawable> {
        override fun onResourceReady(
            resource: Drawable?,
            model: Any?,
            target: Target<Drawable>?,
            dataSource: DataSource?,
            isFirstResource: Boolean
        ): Boolean {
            DialogUtils.hideLoadingView(null, imageView)
            // Returning false lets Glide go on to put the loaded drawable into the target as
            // usual.
            return false
        }

        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<Drawable>?,
            isFirstResource: Boolean
        ): Boolean {
            DialogUtils.hideLoadingView(null, imageView)
            // Returning false lets Glide go on to show the error drawable in the target.
            return false
        }
    }

    fun setOnTapListener(tapListener: ImageViewTouch.OnImageViewTouchSingleTapListener?) {
        this.tapListener = tapListener
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
