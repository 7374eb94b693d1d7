/*
 * Binds topic search results. Each post body is parsed once with UbbDocument into plain text and a
 * list of image URLs. The row then shows title, author, likes, comment count, avatar, a text
 * preview and a grid of the images. The two parsed outputs work together: how many lines of text
 * are shown depends on whether there are images. The nested image grid gets a new layout manager
 * and adapter on every bind and passes its touches up to the row.
 */
package com.norvinor.website.ui.adapter

import android.graphics.Color
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.norvinor.core.graphics2.DrawableUtil
import com.norvinor.website.data.entity.TopicListEntity
import com.norvinor.website.util.ImageLoader
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chinalwb.are.handler.UbbDocument
import com.leto.game.fcm.R

/**
 * 用户讨论帖的搜索结果列表适配器
 *
 */
class SearchResultTopicListAdapter :
    BaseQuickAdapter<TopicListEntity.TopicEntity, BaseViewHolder>(R.layout.adapter_search_result_topic_list_item) {

    override fun convert(helper: BaseViewHolder, item: TopicListEntity.TopicEntity) {

        //帖子根布局
        val itemView = helper.itemView
        // The rounded white background is rebuilt on every bind.
        itemView.background = DrawableUtil.createRoundedDrawable(
            mContext,
            Color.WHITE,
            mContext.resources.getDimension(R.dimen.default_margin_small_xx)
        )

        //解析帖子内容
        val ubbParseManager = UbbDocument(mContext, item.content)
        // Text and image URLs come from the same parse; posts may have either, both or neither.
        val contentText: CharSequence? = ubbParseManager.plainText                //解析皿帖纯文本内容
        val imageList: List<String> = ubbParseManager.imageUrls        //解析皿帖图片

        //帖子图片列表
        val imageRecycler = helper.getView<RecyclerView>(R.id.rv_recycler)
        // The null check covers a row layout that has no image grid.
        if (imageRecycler != null) {
            if (imageList.isEmpty()) {
                imageRecycler.visibility = View.GONE
            } else {
                // There is one column per image, up to three; for example, 2 images give 2 columns
                // and 5 images give 3.
                val count = imageList.size.coerceAtMost(3)
                val builder: ImageGridAdapter.Builder = ImageGridAdapter.Builder()
                builder.items = imageList
                builder.hasLoadMore = false
                builder.ratio = mContext.resources.getDimension(R.dimen.default_margin_small_xx)
                builder.columnCount = count
                builder.hasPlaceholder = false
                builder.verticalPadding = 0
                builder.spacing = mContext.resources.getDimensionPixelOffset(R.dimen.default_margin_small_xx)
                builder.rowSpacing = builder.spacing
                // verticalPadding pads the bottom as well as the top.
                builder.isLimited = true
                // Aspect ratio follows the image count: one image is 2:1, two images are 8:5,
                // three or more are square.
                when (imageList.size) {
                    1 -> builder.setAspectRatio(2, 1)
                    2 -> builder.setAspectRatio(8, 5)
                    else -> builder.setAspectRatio(1, 1)
                }
                // The span count equals builder.columnCount, so the layout manager and the grid
                // adapter agree on columns.
                imageRecycler.layoutManager = GridLayoutManager(mContext, builder.columnCount)
                val adapter = ImageGridAdapter(builder)
                imageRecycler.adapter = adapter
                // Nested scrolling is turned off so the grid does not scroll on its own inside the
                // outer list.
                imageRecycler.isNestedScrollingEnabled = false
                imageRecycler.visibility = View.VISIBLE

                //触摸事件交给条目根布局处理
                imageRecycler.setOnTouchListener(object : View.OnTouchListener {
                    // Touches go to the row's own onTouchEvent, so a tap on an image acts like a
                    // tap on the post. The row's return value decides whether the event is
                    // consumed.
                    override fun onTouch(v: View, event: MotionEvent): Boolean =
                        helper.itemView.onTouchEvent(event)

                })
            }
        }

        //设置数据
        helper
            .setText(R.id.tv_title, item.title)         //帖子标题
            .setText(R.id.tv_content, contentText)      //帖子内容
            .setText(R.id.tv_author, item.sessionName)  //发帖人昵称
            .setText(R.id.tv_likes, item.likes.toString())  //点赞数
            .setText(R.id.tv_comments, item.comments.toString())    //回帖数

        //设置发帖人头像
        val imgAvatar = helper.getView<ImageView>(R.id.img_avatar)
        ImageLoader.loadBorderedImage(
            mContext,
            item.sessionIcon,
            imgAvatar,
            R.drawable.userhead1,
            0,
            Color.WHITE
        )

        //没有纯文本内容时隐藏
        val tvContent = helper.getView<TextView>(R.id.tv_content)
        // Whitespace-only text counts as empty; for example, "   " hides the preview.
        if (contentText == null || contentText.isEmpty() || contentText.trim().isEmpty()) {
            tvContent.visibility = View.GONE
        } else {
            tvContent.visibility = View.VISIBLE

            //如果没有图片，文字多显示两行
            if (imageList.size == 0) {
                tvContent.maxLines = 3
            } else {
                tvContent.maxLines = 1
            }
        }
    }
}
