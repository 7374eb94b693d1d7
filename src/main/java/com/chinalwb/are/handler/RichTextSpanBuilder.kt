/*
 * Builds the styled text for a RichTextView while a UBB string is parsed. Each on* callback casts
 * its View argument to RichTextView, which throws if the argument is some other View, and forwards
 * it to a protected open handle* method that subclasses can replace. The default handlers call
 * append* methods, which add text and a span to one shared SpannableStringBuilder and then assign
 * the whole builder to the view again. The user tag, tag body, user tag with name, line break and
 * user tag body handlers are empty, so those callbacks add nothing unless overridden.
 */
package com.chinalwb.are.handler

import android.graphics.Typeface
import android.support.v4.content.ContextCompat
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.StyleSpan
import android.view.View
import com.chinalwb.are.R
import com.chinalwb.are.RichTextView
import com.chinalwb.are.model.JumpItem
import com.chinalwb.are.model.LinkItem
import com.chinalwb.are.model.TagItem
import com.chinalwb.are.model.TopicCommentItem
import com.chinalwb.are.model.UserItem
import com.chinalwb.are.span.AreBoldSpan
import com.chinalwb.are.span.TagSpan

class RichTextSpanBuilder(richTextView: RichTextView) : AbstractUbbConverter<View>(richTextView) {
    /**
     * Holds the text built so far; every append* method writes to it and shows it.
     */
    private var builder = SpannableStringBuilder()

    override fun load(text: String?) {
        // Starts from an empty builder so that each load replaces the previous content instead of
        // adding to it.
        builder = SpannableStringBuilder()
        super.load(text)
    }

    override fun onUserTag(param: View?, userId: Long, userName: String?) {
        handleUserTag(param as RichTextView?, userId, userName)
    }

    override fun onTagBody(param: View?, tagBody: String?) {
        handleTagBody(param as RichTextView?, tagBody)
    }

    override fun onTagLink(param: View?, tagBody: String?) {
        handleTagLink(param as RichTextView?, tagBody)
    }

    override fun onBoldTag(param: View?, tagBody: String?) {
        handleBoldTag(param as RichTextView?, tagBody)
    }

    override fun onStyledTag(param: View?, text: String?) {
        handleStyledTag(param as RichTextView?, text)
    }

    protected open fun handleUserTag(param: RichTextView?, userId: Long, userName: String?) {}

    protected open fun handleTagBody(param: RichTextView?, tagBody: String?) {}

    protected open fun handleTagLink(param: RichTextView?, tagBody: String?) {
        appendTag(param, tagBody)
    }

    protected open fun handleBoldTag(param: RichTextView?, tagBody: String?) {
        appendBold(param, tagBody)
    }

    protected open fun handleStyledTag(param: RichTextView?, text: String?) {
        appendStyledText(param, text)
    }

    override fun onTextTag(param: View?, tagBody: String?) {
        handleTextTag(param as RichTextView?, tagBody)
    }

    override fun onUserLink(param: View?, userId: Long, tag: String?) {
        handleUserLink(param as RichTextView?, userId, tag)
    }

    override fun onUserTagBody(param: View?, userId: Long, userName: String?) {
        handleUserTagBody(param as RichTextView?, userId, userName)
    }

    override fun onUserTagWithName(param: View?, userId: Long, titleText: String?, titleClass: String?) {
        handleUserTagWithName(param as RichTextView?, userId, titleText, titleClass)
    }

    override fun onPairTag(param: View?, titleText: String?, titleClass: String?) {
        handlePairTag(param as RichTextView?, titleText, titleClass)
    }

    override fun onLineBreak(param: View?) {
        handleLineBreak(param as RichTextView?)
    }

    override fun onJumpTag(param: View?, jumpId: Long, jumpType: Long, tagBody: String?) {
        handleJumpTag(param as RichTextView?, jumpId, jumpType, tagBody)
    }

    override fun onTopicComment(param: View?, topicId: Long, floorNumber: Long, tagBody: String?) {
        handleTopicComment(param as RichTextView?, topicId, floorNumber, tagBody)
    }

    protected open fun handleUserTagWithName(param: RichTextView?, userId: Long, titleText: String?, titleClass: String?) {}

    protected open fun handlePairTag(param: RichTextView?, titleText: String?, titleClass: String?) {
        appendLink(param, titleText, titleClass)
    }

    protected open fun handleLineBreak(param: RichTextView?) {}

    protected open fun handleUserTagBody(param: RichTextView?, userId: Long, userName: String?) {}

    protected open fun handleUserLink(param: RichTextView?, userId: Long, text: String?) {
        appendUserLink(param, userId, text)
    }

    protected open fun handleTextTag(param: RichTextView?, tagBody: String?) {
        // The names img, hide, a, album, app, topic and storey add nothing. Any other value, null
        // included, ends the current line through appendNewline.
        if (TextUtils.equals(tagBody, "img")) {
        } else if (TextUtils.equals(tagBody, "hide")) {
        } else if (TextUtils.equals(tagBody, "a")) {
        } else if (TextUtils.equals(tagBody, "album")) {
        } else if (TextUtils.equals(tagBody, "app")) {
        } else if (TextUtils.equals(tagBody, "topic")) {
        } else if (TextUtils.equals(tagBody, "storey")) {
        } else {
            appendNewline(param)
        }
    }

    protected open fun handleJumpTag(param: RichTextView?, jumpId: Long, jumpType: Long, tagBody: String?) {
        appendJumpLink(param, jumpId, jumpType, tagBody)
    }

    protected open fun handleTopicComment(param: RichTextView?, topicId: Long, floorNumber: Long, tagBody: String?) {
        appendTopicComment(param, topicId, floorNumber, tagBody)
    }

    fun appendStyledText(paramView: RichTextView?, text: String?) {
        if (paramView != null) {
            val normalized = text?.trim()
            // Null or whitespace-only text is skipped, but text that passes is appended untrimmed:
            // "  hi " adds all five characters.
            if (!normalized.isNullOrEmpty()) {
                val spannableBuilder = builder
                val start = spannableBuilder.length
                spannableBuilder.append(text)
                val end = spannableBuilder.length
                spannableBuilder.setSpan(
                    StyleSpan(Typeface.NORMAL),
                    start,
                    end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                // Removes any AreBoldSpan that getSpans reports inside the new range, so the
                // inserted text is not drawn bold.
                removeBoldSpans(spannableBuilder, start, end)
                paramView.text = spannableBuilder
            }
        }
    }

    fun appendBold(paramView: RichTextView?, text: String?) {
        if (paramView != null) {
            val normalized = text?.trim()
            if (!normalized.isNullOrEmpty()) {
                val builder = this.builder
                val start = builder.length
                builder.append(text)
                val end = builder.length
                // The exclusive flags keep the bold span from growing over text appended after it.
                builder.setSpan(AreBoldSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                paramView.text = builder
            }
        }
    }

    fun appendNewline(paramView: RichTextView?) {
        // Adds a newline only after some text exists, so the output never starts with a blank
        // line.
        if (paramView != null && builder.isNotEmpty()) {
            builder.append("\n")
            paramView.text = builder
        }
    }

    fun appendUserLink(paramView: RichTextView?, userId: Long, text: String?) {
        if (paramView != null) {
            val builder = this.builder
            val start = builder.length
            val userItem = UserItem(userId, text)
            builder.append(userItem.atText)
            builder.append(" ")
            // Flag 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE. The span ends one character early,
            // leaving the trailing space unclickable: if the builder held 10 characters and the
            // label has 5, the span covers 10 to 15 and the space sits at 15.
            builder.setSpan(UserSpan(userItem, this, userId, text, paramView), start, builder.length - 1, 33)
            removeBoldSpans(builder, start, builder.length)
            // The movement method only takes effect once the view has a click listener, because
            // until then RichTextView handles touches itself.
            paramView.movementMethod = LinkMovementMethod.getInstance()
            paramView.text = builder
        }
    }

    fun appendTopicComment(paramView: RichTextView?, topicId: Long, floorNumber: Long, title: String?) {
        if (paramView != null) {
            val builder = this.builder
            val start = builder.length
            val topicCommentItem = TopicCommentItem(topicId, floorNumber, title)
            // For floor 3 and title "Hi" this appends "【#3】Hi ", 7 characters, of which the span
            // covers the first 6.
            builder.append("【#").append(topicCommentItem.floorNumber.toString()).append("】")
                .append(topicCommentItem.title).append(" ")
            builder.setSpan(
                TopicCommentSpan(
                    topicCommentItem,
                    this,
                    topicId,
                    floorNumber,
                    title,
                    paramView
                ),
                start,
                builder.length - 1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            removeBoldSpans(builder, start, builder.length)
            paramView.movementMethod = LinkMovementMethod.getInstance()
            paramView.text = builder
        }
    }

    fun appendTag(paramView: RichTextView?, tagBody: String?) {
        if (paramView != null) {
            val builder = this.builder
            var start = builder.length
            // A newline is added only when the builder is non-empty and has none anywhere yet:
            // "abc" becomes "abc\n" with the tag starting at 4, while "a\nb" gets the tag straight
            // after b at 3.
            if (start > 0 && !builder.contains('\n')) {
                builder.append('\n')
                start = builder.length
            }
            val tagItem = TagItem(0, tagBody)
            builder.append(tagItem.title)
            val tagSpan = TagSpan(tagItem)
            tagSpan.setBorderColor(ContextCompat.getColor(context, R.color.blue_1872e6))
            // The tag span covers the whole title with no trailing space, and no movement method
            // is set, so the tag is styled but not clickable here.
            builder.setSpan(tagSpan, start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            removeBoldSpans(builder, start, builder.length)
            paramView.text = builder
        }
    }

    fun appendJumpLink(paramView: RichTextView?, jumpId: Long, jumpType: Long, title: String?) {
        if (paramView != null) {
            val builder = this.builder
            val start = builder.length
            // JumpItem takes the type before the id, the reverse of this method's parameter order.
            val jumpItem = JumpItem(jumpType, jumpId, title)
            builder.append(jumpItem.title).append(" ")
            builder.setSpan(JumpSpan(jumpItem, this, jumpId, jumpType, title, paramView), start, builder.length - 1, 33)
            removeBoldSpans(builder, start, builder.length)
            paramView.movementMethod = LinkMovementMethod.getInstance()
            paramView.text = builder
        }
    }

    fun appendLink(paramView: RichTextView?, title: String?, url: String?) {
        // A null or blank title adds nothing, and the url is not checked.
        if (paramView != null && !title.isNullOrBlank()) {
            val builder = this.builder
            val start = builder.length
            builder.append(title).append(" ")
            // The trailing space is left outside the clickable range, as for jump links.
            builder.setSpan(LinkSpan(LinkItem(title, url), paramView), start, builder.length - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            removeBoldSpans(builder, start, builder.length)
            paramView.movementMethod = LinkMovementMethod.getInstance()
            paramView.text = builder
        }
    }

    private fun removeBoldSpans(text: SpannableStringBuilder, start: Int, end: Int) {
        // getSpans returns the AreBoldSpans that overlap the start to end range; each one is
        // removed from the whole text, not just cut back to the range.
        val boldSpans = text.getSpans(start, end, AreBoldSpan::class.java)
        for (span in boldSpans) {
            text.removeSpan(span)
        }
    }
}
