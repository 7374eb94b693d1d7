/*
 * Lays out a grid of image URLs or paths in a RecyclerView, with all sizing and behaviour read
 * from a Builder given at construction. getItemCount decides how many cells show and whether a
 * trailing add slot appears. onBindViewHolder then sets each cell's margins, remove button,
 * overflow count mask and image, treating any position past the item list as the add slot. Taps
 * are reported through three OnItemClickListener fields with a null parent and the holder's
 * adapter position, so the caller tells remove, image and add taps apart by which listener fires.
 */
package com.norvinor.website.ui.adapter

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.TextView
import com.norvinor.core.graphics2.DrawableUtil
import com.norvinor.website.R
import com.norvinor.website.ui.glide.BitmapImageTarget
import com.norvinor.website.ui.widget.CustomView.BorderDrawer
import com.norvinor.website.util.ImageLoader
import com.bumptech.glide.request.transition.Transition

class ImageGridAdapter(private val gridBuilder: Builder) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Receives taps on a cell's remove button, not on the cell itself.
     */
    var itemClickListener: AdapterView.OnItemClickListener? = null
    var imageClickListener: AdapterView.OnItemClickListener? = null
    var addClickListener: AdapterView.OnItemClickListener? = null

    /**
     * With maxCount 9, hasLoadMore and 4 items give 5 cells, the fifth being the add slot, and 9
     * items give 9 with no add slot. With isLimited, columnCount 3 and 7 items, the result is 3;
     * with 2 items it is 2, or 3 when hasLoadMore adds an add slot.
     */
    override fun getItemCount(): Int {
        // With no items, only hasLoadMore together with hasPlaceholder shows a lone add slot.
        if (gridBuilder.items.isNullOrEmpty()) {//支持新增按钮
            return if (gridBuilder.hasLoadMore && gridBuilder.hasPlaceholder) 1 else 0
        }
        val y = gridBuilder.items!!.size
        // isLimited caps the grid at one row and takes precedence over hasLoadMore; otherwise
        // hasLoadMore caps it at maxCount.
        val maxCount = when {
            gridBuilder.isLimited -> gridBuilder.columnCount
            gridBuilder.hasLoadMore -> gridBuilder.maxCount
            else -> y
        }
        if (y >= maxCount) {
            return maxCount
        }
        return if (gridBuilder.hasLoadMore) y + 1 else y
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (position < 0) {
            return;
        }
        val items = gridBuilder.items ?: emptyList()
        val viewHolder = holder as GridItemViewHolder
        //布局
        val itemView = viewHolder.itemView
        val params = itemView.layoutParams as ViewGroup.MarginLayoutParams
        // columnCount must not be zero, since it is used for modulo and division here.
        val remainder = position % gridBuilder.columnCount
        // Each cell gives up spacing*(columnCount-1)/columnCount of horizontal margin in total, so
        // all columns keep equal width; a single-column grid at position 0 gives up none. With
        // spacing 30 and 3 columns that is 20: column 0 gets left 0 and right 20, the middle
        // column 10 and 10, the last 20 and 0, and each gap adds up to 30.
        val leftRightTotalRemoveMargins: Int = if (position == 0 && position == gridBuilder.columnCount - 1) {
            0
        } else {
            gridBuilder.spacing * (gridBuilder.columnCount - 1) / gridBuilder.columnCount
        }
        val leftMargin = gridBuilder.spacing - leftRightTotalRemoveMargins
        // When columnCount is 1, remainder 0 also equals columnCount-1, and the first branch wins.
        when (remainder) {
            0 -> {
                if (position == gridBuilder.columnCount - 1) {
                    params.rightMargin = 0
                    params.leftMargin = 0
                } else {
                    params.leftMargin = 0
                    params.rightMargin = leftRightTotalRemoveMargins
                }
            }
            gridBuilder.columnCount - 1 -> {
                params.leftMargin = leftRightTotalRemoveMargins
                params.rightMargin = 0
            }
            else -> {
                params.leftMargin = leftMargin
                params.rightMargin = leftMargin
            }
        }
        // Only the first row sits flush at the top; later rows are pushed down by rowSpacing.
        params.topMargin = if (position < gridBuilder.columnCount) 0 else gridBuilder.rowSpacing
        itemView.layoutParams = params
        // Any position from items.size on is the add slot, which getItemCount only produces when
        // hasLoadMore is set.
        val isAddItem = position > items.size - 1

        //删除按钮
        val removeView = viewHolder.removeView
        // The remove button appears only on real images, and only when hasLoadMore is set.
        if (removeView != null) {
            removeView.visibility = if (gridBuilder.hasLoadMore && !isAddItem) VISIBLE else GONE
            removeView.setOnClickListener {
                itemClickListener?.onItemClick(null, it, viewHolder.adapterPosition, 0)
            }
        }
        //更多：最后一项显示图片总数
        val countMask = viewHolder.countMask
        if (countMask != null) {
            // On a limited grid, the last visible cell shows the total when there are more images
            // than cells: with 7 items and 3 cells, the third cell shows 7.
            if (gridBuilder.isLimited && position == itemCount - 1) {
                val size = gridBuilder.items?.size ?: 0
                if (size > itemCount) {
                    countMask.visibility = VISIBLE
                    viewHolder.countView?.run {
                        text = "${gridBuilder.items?.size ?: 0}"
                    }
                } else {
                    countMask.visibility = GONE
                }
            } else {
                countMask.visibility = GONE
            }
        }
        //图片
        val imageView = viewHolder.imageView
        if (imageView != null) {
            val kParams = imageView.layoutParams as ConstraintLayout.LayoutParams
            // An empty aspectRatioText clears the ratio here, and the loaded bitmap's own size
            // fills it in once the bitmap arrives.
            kParams.dimensionRatio = gridBuilder.aspectRatioText
            imageView.layoutParams = kParams
            if (isAddItem) { //添加图片按钮
                val strokeColor = ContextCompat.getColor(imageView.context, R.color.green)
                //绘制边框
                val shadowDrawableBuilder = BorderDrawer.ShadowDrawableBuilder().apply {
                    setSolidColor(Color.WHITE)
                    setStrokeColor(strokeColor)
                    setStrokeWidth(imageView.context.resources.getDimensionPixelOffset(R.dimen.dp_1))
                    setFillColor(Color.TRANSPARENT)
                    setPadding(0)
                    setCornerRadius(gridBuilder.ratio.toInt())
                    apply(imageView)
                }
                imageView.setImageDrawable(ColorDrawable(Color.TRANSPARENT))
                viewHolder.selectView?.run {
                    visibility = VISIBLE
                    DrawableUtil.setTintedImage(this, R.drawable.ic_add_24dp, strokeColor)
                }
                imageView.setOnClickListener {
                    addClickListener?.onItemClick(null, it, viewHolder.adapterPosition, 0)
                }
            } else { //图片
                viewHolder.selectView?.run {
                    visibility = GONE
                }
                // For local grids, strings starting with http in any case go through
                // ImageLoader.buildGlideUrl, and anything else, such as a file path, loads as is.
                // Remote grids always use buildGlideUrl.
                val imageUrl: Any = (gridBuilder.items?.get(position) ?: "")
                    .let {
                        when {
                            gridBuilder.isLocal -> {
                                if (it.startsWith("http", true)) {
                                    ImageLoader.buildGlideUrl(it)
                                } else {
                                    it
                                }
                            }
                            else -> {
                                ImageLoader.buildGlideUrl(it)
                            }
                        }
                    }
                // Clears any background and padding left on a recycled view before the image
                // loads.
                imageView.setBackgroundColor(Color.TRANSPARENT)
                imageView.setPadding(0, 0, 0, 0)
                // The image is fetched first as a Bitmap so its dimensions are known.
                // onResourceReady then starts a second request for the same model into the same
                // view, using ImageLoader.createRoundedOptions with the placeholder colour and
                // gridBuilder.ratio.
                com.chinalwb.are.glidesupport.GlideRequestsFactory.create(imageView.context)
                    .asBitmap()
                    .load(imageUrl)
                    .into(object : BitmapImageTarget(imageView, imageUrl) {
                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap?>?) {
                            var aspectRatio = gridBuilder.aspectRatioText
                            // Without a builder ratio, the bitmap's size is used, so an 800x600
                            // image gives "800:600".
                            if (aspectRatio.isEmpty()) {
                                aspectRatio = "${resource.width}:${resource.height}"
                            }
                            val targetParams = getImageView().layoutParams as ConstraintLayout.LayoutParams
                            targetParams.dimensionRatio = aspectRatio
                            // isRounded pins the view to the bitmap's pixel width and height.
                            if (gridBuilder.isRounded) {
                                targetParams.width = resource.width
                                targetParams.height = resource.height
                            }
                            getImageView().layoutParams = kParams
                            com.chinalwb.are.glidesupport.GlideRequestsFactory.create(getImageView().context).load(getModel())
                                .apply(ImageLoader.createRoundedOptions(getImageView().context, R.color.image_placeholder, gridBuilder.ratio))
                                .into(getImageView())
                        }

                        // Shows the placeholder when the request is cleared, so a recycled cell
                        // does not keep the old image.
                        override fun onLoadCleared(placeholder: Drawable?) {
                            getImageView().setImageDrawable(placeholder)
                        }
                    })
                imageView.setOnClickListener {
                    imageClickListener?.onItemClick(null, it, viewHolder.adapterPosition, 0)
                }
            }
            // Clickability is recomputed on each touch and false is returned, so the touch still
            // reaches the click listener. With no imageClickListener, taps on images do nothing;
            // the add slot always takes them.
            imageView.setOnTouchListener { _, _ ->
                imageView.isClickable = isAddItem || imageClickListener != null
                return@setOnTouchListener false
            }
        }
    }

    /**
     * Padding is applied to the RecyclerView itself, again each time a holder is created, from the
     * builder's horizontal and vertical values.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        //父容器Padding
        val hPadding = gridBuilder.horizontalPadding
        val vPadding = gridBuilder.verticalPadding
        parent.setPadding(hPadding, vPadding, hPadding, vPadding)

        val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_image_grid, parent, false)
        return GridItemViewHolder(itemView)
    }

    /**
     * Mutable settings that getItemCount and onBindViewHolder read on every call, so changes show
     * once the adapter is notified.
     */
    class Builder {
        var items: List<String>? = null
        var maxCount = 9
        var columnCount = 3
        var hasPlaceholder = false
        var hasLoadMore = false
        var isLimited = false
        var horizontalPadding = 0
        var verticalPadding = 0
        var spacing = 0
        var rowSpacing = 0
        var isLocal = false
        var isRounded = false
        /**
         * ratio serves as the corner radius of the add slot's border and is also passed to
         * ImageLoader.createRoundedOptions.
         */
        var ratio = 0f

        //宽高比例:宽:高
        private var ratioWidth = 1
        private var ratioHeight = 1

        /**
         * Defaults to "1:1". A side below 1 gives an empty string, and the bitmap's own
         * proportions are then used.
         */
        val aspectRatioText: String
            get() = if (ratioWidth >= 1 && ratioHeight >= 1) {
                "$ratioWidth:$ratioHeight"
            } else ""

        fun setAspectRatio(ratioWidth: Int, ratioHeight: Int) {
            this.ratioWidth = ratioWidth
            this.ratioHeight = ratioHeight
        }
    }

    /**
     * Each view is looked up once and may be null, so any bind step is skipped for a view the
     * layout lacks.
     */
    class GridItemViewHolder constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageView: ImageView? = itemView.findViewById(R.id.iv_image)

        val removeView: ImageView? = itemView.findViewById(R.id.iv_remove)

        val selectView: ImageView? = itemView.findViewById(R.id.iv_select)

        val countMask: View? = itemView.findViewById(R.id.fl_count_mask)

        val countView: TextView? = itemView.findViewById(R.id.count)
    }

    companion object
}
