/*
 * Turns UBB callbacks from AbstractUbbConverter into child views of a TopicContentView, grouping
 * runs of inline content into one RichTextView. textView and spanBuilder together hold the open
 * run. Every inline callback goes through currentText, which reuses that pair or creates and
 * appends a new view. Block callbacks (image, app, album) call endText first, so the next text
 * starts a new view below them. Use render for each content string so the run state is empty
 * before load drives the callbacks.
 */
package com.norvinor.website.ui.widget

import android.content.Intent
import android.graphics.Color
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.chinalwb.are.RichTextView
import com.chinalwb.are.handler.AbstractUbbConverter
import com.chinalwb.are.handler.RichTextSpanBuilder
import com.norvinor.website.data.entity.AppEntity
import com.norvinor.website.data.entity.SubjectEntity
import com.norvinor.website.settings.AppPreferences
import com.norvinor.website.ui.activity.AppDetailXuanTingActivity
import com.norvinor.website.ui.activity.ImagesActivity
import com.norvinor.website.ui.activity.SubjectDetailActivity
import com.norvinor.website.ui.widget.CustomView.ProgressButtonColor
import com.norvinor.website.util.ImageLoader

/**
 * Renders a topic's UBB content into a TopicContentView: consecutive text (plain, bold, tags,
 * users, floors, jumps, links, topics) goes into one rich text view (a tap is the content view's,
 * a long press opens its long-press menu), each image becomes an image view
 * (a tap opens the picture viewer), each app becomes a row with its title and a download button
 * (tagged "appView", kept in step by TopicContentView), each album a link to the album.
 */
class TopicContentRenderer(view: TopicContentView) : AbstractUbbConverter<TopicContentView>(view) {

    /** The rich text view consecutive text goes into; null after an image, app or album. */
    private var textView: RichTextView? = null
    /**
     * Appends to textView, and is always set and cleared together with it.
     */
    private var spanBuilder: RichTextSpanBuilder? = null

    fun render(content: String) {
        // Clearing the run first keeps this render from appending to a text view left open by the
        // previous content.
        textView = null
        spanBuilder = null
        load(content)
    }

    private fun currentText(): RichTextSpanBuilder {
        val builder = spanBuilder
        // Both must be set to reuse the run. Otherwise a fresh view is created, so a run never
        // spans an image, app or album.
        if (builder != null && textView != null) return builder
        val richText = RichTextView(context)
        richText.setTextColor(Color.parseColor("#333333"))
        richText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
        richText.setLineSpacing(dp(4).toFloat(), 1f)
        richText.setOnSpanClickListener(view.onSpanClickListener)
        richText.setOnClickListener { view.performClick() }
        richText.setOnLongClickListener {
            // The safe call yields null when no long-press listener is set, so the press is
            // consumed only when a listener exists.
            view.getOnLongMenuClickListener()?.onLongMenuClick(richText, richText.text, view.textContent) != null
        }
        view.addView(richText, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        val newBuilder = RichTextSpanBuilder(richText)
        textView = richText
        spanBuilder = newBuilder
        return newBuilder
    }

    private fun endText() {
        textView = null
        spanBuilder = null
    }

    /**
     * Converts dp to pixels and truncates the result: dp(4) at density 2.75 gives 11.
     */
    private fun dp(value: Int): Int = (value * context.resources.displayMetrics.density).toInt()

    override fun onStyledTag(param: TopicContentView?, text: String?) {
        // This and the other inline callbacks pass textView to the builder; currentText has just
        // made sure it is set.
        currentText().appendStyledText(textView, text)
    }

    override fun onBoldTag(param: TopicContentView?, tagBody: String?) {
        currentText().appendBold(textView, tagBody)
    }

    override fun onTagLink(param: TopicContentView?, tagBody: String?) {
        currentText().appendTag(textView, tagBody)
    }

    override fun onTextTag(param: TopicContentView?, tagBody: String?) {
        // A paragraph or line break only separates text already shown.
        if (textView != null) {
            currentText().appendNewline(textView)
        }
    }

    override fun onUserLink(param: TopicContentView?, userId: Long, tag: String?) {
        currentText().appendUserLink(textView, userId, tag)
    }

    override fun onPairTag(param: TopicContentView?, titleText: String?, titleClass: String?) {
        currentText().appendLink(textView, titleText, titleClass)
    }

    override fun onJumpTag(param: TopicContentView?, jumpId: Long, jumpType: Long, tagBody: String?) {
        currentText().appendJumpLink(textView, jumpId, jumpType, tagBody)
    }

    override fun onTopicComment(param: TopicContentView?, topicId: Long, floorNumber: Long, tagBody: String?) {
        currentText().appendTopicComment(textView, topicId, floorNumber, tagBody)
    }

    override fun insertImage(editText: TopicContentView?, value: String?) {
        // A null or blank image value adds nothing and leaves the open text run intact.
        if (value.isNullOrBlank()) return
        endText()
        val imageView = ImageView(context)
        imageView.adjustViewBounds = true
        imageView.scaleType = ImageView.ScaleType.FIT_CENTER
        val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        params.topMargin = dp(4)
        params.bottomMargin = dp(4)
        view.addView(imageView, params)
        // Glide loads the image through ImageLoader.buildGlideUrl. With adjustViewBounds and a
        // wrap_content height, the view takes the image's aspect ratio at full width.
        Glide.with(context).load(ImageLoader.buildGlideUrl(value)).into(imageView)
        imageView.setOnClickListener {
            // Without an imageUrls list, the viewer gets only this image. With one, for example
            // [a, b, c] and value b, the extras are "a|b|c" and position 1. A value missing from
            // the list falls back to position 0.
            val urls = imageUrls ?: listOf(value)
            val intent = Intent(context, ImagesActivity::class.java)
            intent.putExtra(ImagesActivity.EXTRA_URLS, TextUtils.join("|", urls))
            intent.putExtra(ImagesActivity.EXTRA_POSITION, Math.max(0, urls.indexOf(value)))
            context.startActivity(intent)
        }
    }

    override fun insertApp(editText: TopicContentView?, id2: Long, text: String?) {
        endText()
        val app = AppEntity()
        app.appId = id2
        app.title = text
        val row = LinearLayout(context)
        row.orientation = LinearLayout.HORIZONTAL
        row.gravity = Gravity.CENTER_VERTICAL
        row.tag = "appView"
        row.setPadding(dp(12), dp(8), dp(12), dp(8))
        row.setBackgroundColor(Color.parseColor("#f5f5f5"))
        val title = TextView(context)
        title.text = text
        title.setTextColor(Color.parseColor("#333333"))
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        title.maxLines = 1
        title.ellipsize = TextUtils.TruncateAt.END
        row.addView(title, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        val button = ProgressButtonColor(context)
        button.id = com.leto.game.fcm.R.id.btn_download
        // The AppEntity in the tag holds only the ID and title given here.
        button.tag = app
        button.setCurrentText("下载")
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
        button.setmBackgroundColor(AppPreferences.getSkinColorValue())
        // The button is 72×30 dp, and the title takes the remaining width through weight 1.
        row.addView(button, LinearLayout.LayoutParams(dp(72), dp(30)))
        // The button's click listener is this same detail opener, so tapping the row or the button
        // opens the detail page with the same minimal AppEntity.
        val openDetail = View.OnClickListener {
            val intent = Intent(context, AppDetailXuanTingActivity::class.java)
            intent.putExtra("extra_app", app)
            context.startActivity(intent)
        }
        row.setOnClickListener(openDetail)
        button.setOnClickListener(openDetail)
        val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        params.topMargin = dp(4)
        params.bottomMargin = dp(4)
        view.addView(row, params)
    }

    override fun insertAlbum(editText: TopicContentView?, id2: Long, text: String?) {
        // Closing the run puts the album link in its own view between text runs.
        endText()
        val album = TextView(context)
        album.text = text
        album.setTextColor(AppPreferences.getSkinColorValue())
        album.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        album.setPadding(0, dp(4), 0, dp(4))
        album.setOnClickListener {
            // The SubjectEntity carries only the album ID and title, and the detail page receives
            // it as extra_subject.
            val subject = SubjectEntity()
            subject.albumId = id2
            subject.title = text
            val intent = Intent(context, SubjectDetailActivity::class.java)
            intent.putExtra("extra_subject", subject)
            context.startActivity(intent)
        }
        view.addView(album, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    }
}
