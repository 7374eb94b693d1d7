/*
 * Represents one notice line in the detail list. A single prefix check on the notice drives the
 * link flag, background, visibility and text colour, so all four always agree.
 * buildFormattedNotice splits the notice into paragraphs and lines. Lines that carry the tested
 * prefix become coloured header lines. In other lines, a four-character span becomes a link that
 * opens WebActivity with the user id, device model and app version in the query. enableLinks
 * installs LinkMovementMethod, which makes those spans respond to taps.
 */
package com.norvinor.website.ui.viewmodel

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData
import android.content.Intent
import android.os.Build
import android.support.v4.content.ContextCompat
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import com.norvinor.website.R
import com.norvinor.website.settings.DensityUtils
import com.norvinor.website.settings.AppPreferences as ShareManager
import com.norvinor.website.ui.activity.WebActivity

class UserRankNoticeViewModel(application: Application) : AndroidViewModel(application) {

    val notice = MutableLiveData<String>()

    /**
     * A missing notice counts as false, so it is shown with the normal styling.
     */
    private fun isEmptyNotice(): Boolean = notice.value?.startsWith("", ignoreCase = true) ?: false

    /**
     * Returns 1 exactly when the check is false, which is the opposite of the gone,
     * disabled-colour case.
     */
    fun getLinkEnabledFlag(): Int = if (!isEmptyNotice()) 1 else 0

    fun getBackgroundRes(): Int = if (isEmptyNotice()) R.drawable.textview_selector else R.drawable.rank_border_background

    fun getVisibility(): Int = if (isEmptyNotice()) View.GONE else View.VISIBLE

    fun getTextColor(): Int = if (isEmptyNotice()) { 
        ContextCompat.getColor(getApplication(), R.color.disabled_text) 
    } else { 
        ContextCompat.getColor(getApplication(), R.color.normal_text) 
    }

    fun buildFormattedNotice(): android.text.SpannableStringBuilder {
        val list = arrayListOf<String>()
        var noticeText = notice.value?.replace("", "") ?: ""

        // Blank paragraphs are skipped. The first one is kept whole unless the whole notice starts
        // with the prefix; later ones drop four leading characters when prefixed and are split
        // again into lines.
        noticeText.split(*arrayOf<String>()).forEach { paragraph ->
            if (paragraph.trim().isEmpty()) return@forEach
            if (list.size == 0 && !noticeText.startsWith("", ignoreCase = true)) {
                list.add(paragraph)
            } else {
                val innerText = if (paragraph.startsWith("", ignoreCase = true)) {
                    paragraph.substring(4)
                } else {
                    "$paragraph"
                }
                if (paragraph.trim().isEmpty()) return@forEach
                list.addAll(innerText.split(*arrayOf<String>()))
            }
        }

        val builder = SpannableStringBuilder()
        list.forEach { line ->
            if (line.startsWith("", ignoreCase = true)) {
                if (builder.isNotEmpty()) {
                    builder.append("\n")
                }
                val startIndex = builder.length
                val headerText = line.substring(3)
                builder.append("$headerText\n")
                val endIndex = builder.length
                builder.setSpan(ForegroundColorSpan(ContextCompat.getColor(getApplication(), R.color.theme_default)), startIndex, endIndex, 33)
                android.util.Log.d("setSpan", "startIndex=$startIndex;endIndex=$endIndex")
            } else {
                val lineText = line.replace("", "")
                builder.append(lineText)
                // The clickable span starts where indexOf finds the match and covers four
                // characters.
                if (lineText.contains("")) {
                    val customerIndex = lineText.indexOf("", 0, ignoreCase = true)
                    builder.setSpan(object : ClickableSpan() {
                        override fun onClick(widget: View) {
                            val intent = Intent(widget.context, WebActivity::class.java)
                            intent.putExtra("extra_title", "")
                            // The query carries the user id from preferences, Build.MODEL and the
                            // version name from DensityUtils.
                            intent.putExtra("extra_url", "https://service.games.example/v99/Service/KeFu.aspx?UserId=" + 
                                    ShareManager.getUserIdentifier() + "" + Build.MODEL + "AppVersion=" + 
                                    DensityUtils.getVersionName(widget.context))
                            widget.context.startActivity(intent)
                        }

                        override fun updateDrawState(ds: TextPaint) {
                            // Links use the default_link colour and no underline, so they stand
                            // apart from the coloured headers.
                            ds.color = ContextCompat.getColor(getApplication(), R.color.default_link)
                            ds.isUnderlineText = false
                        }
                    }, customerIndex, customerIndex + 4, 33)
                }
            }
        }
        return builder
    }

    companion object {
        @JvmStatic
        fun enableLinks(view: TextView, enable: Boolean) {
            if (enable) {
                view.movementMethod = LinkMovementMethod.getInstance()
            }
        }
    }
}
