/*
 * Fills an emulator game detail page from one EmuGameEntity. bindDetail posts its work to the view
 * so that it runs later on the UI thread. It then hides each optional text section whose field is
 * empty, shows and fills the others, and builds the four info lines from format resources with
 * their first two characters tinted in the hint colour. scrollToTop resets the scroll view. Both
 * methods use requireView, so they are meant for the period while the fragment's view exists.
 */
package com.norvinor.website.ui.fragment

import android.support.v4.content.ContextCompat
import android.support.v4.widget.NestedScrollView
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.norvinor.website.R
import com.norvinor.website.data.entity.EmuGameEntity
import com.norvinor.website.settings.AppPreferences
import com.norvinor.website.ui.widget.CustomView.ExpandTextView
import com.norvinor.website.ui.widget.CustomView.ExpandTextView1
import com.norvinor.website.util.DateUtils
import com.norvinor.website.util.ui.activity.BaseFragment

/**
 * 模拟器游戏详情
 */
class EmuGameDetailFragment : BaseFragment() {

    override fun getLayoutId(): Int = R.layout.fragment_detail_emu

    /**
     * No views are bound here; all content arrives later through bindDetail.
     */
    override fun initViews(view: View) {

    }

    /**
     * Each call overwrites every section, so it can be called again with new data.
     */
    fun bindDetail(data: EmuGameEntity) {
        // When view is null at call time, nothing is posted and the data is dropped; if the view
        // is destroyed before the runnable runs, requireView throws.
        view?.post {
            if (data.explain.isEmpty()) {
                requireView().findViewById<LinearLayout>(R.id.explainLayout).visibility =
                    View.GONE
            } else {
                requireView().findViewById<LinearLayout>(R.id.explainLayout).visibility =
                    View.VISIBLE
                requireView().findViewById<ExpandTextView>(R.id.explainTv).text =
                    data.explain
            }
            if (data.uploadUser.isEmpty()) {
                requireView().findViewById<RelativeLayout>(R.id.uploadUserLayout).visibility =
                    View.GONE
            } else {
                requireView().findViewById<RelativeLayout>(R.id.uploadUserLayout).visibility =
                    View.VISIBLE
                val spann =
                    SpannableStringBuilder(getString(R.string.format_upload_user, data.uploadUser))
                // Tints only the user name, assuming the formatted string puts it at offset 4;
                // with the name "Ann" the span covers characters 4 to 7.
                spann.setSpan(
                    ForegroundColorSpan(AppPreferences.getSkinColorValue()),
                    4,
                    4 + data.uploadUser.length,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                )
                requireView().findViewById<ExpandTextView1>(R.id.uploadUserTv).text = spann
            }
            // This single span instance is set on each of the four info strings below to colour
            // their two-character label.
            val foregroundColorSpan =
                ForegroundColorSpan(ContextCompat.getColor(activityContext, R.color.textColorHint))
            //语言
            requireView().findViewById<TextView>(R.id.languageTv).apply {
                val spannableString = SpannableString(
                    getString(
                        R.string.format_language,
                        data.language
                    )
                )

                spannableString.setSpan(
                    foregroundColorSpan, 0, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                )
                this.text = spannableString
            }
            //汉化组
            requireView().findViewById<TextView>(R.id.authorTv).apply {
                val spannableString = SpannableString(
                    getString(
                        R.string.format_author,
                        data.cpName.let {
                            // An empty cpName is replaced with a fixed placeholder so the line is
                            // never left blank.
                            if (it.isEmpty()) "未知"
                            else it
                        })
                )

                spannableString.setSpan(
                    foregroundColorSpan, 0, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                )
                this.text = spannableString
            }

            //原名
            requireView().findViewById<TextView>(R.id.originalNameTv).apply {
                val spannableString = SpannableString(
                    getString(
                        R.string.format_original_name,
                        data.originalName
                    )
                )

                spannableString.setSpan(
                    foregroundColorSpan, 0, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                )
                this.text = spannableString
            }

            //日期
            requireView().findViewById<TextView>(R.id.postDateTv).apply {
                val spannableString = SpannableString(
                    getString(
                        R.string.format_post_date,
                        DateUtils.formatRelativeDate(data.postDate)
                    )
                )

                spannableString.setSpan(
                    foregroundColorSpan, 0, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                )
                this.text = spannableString
            }
            // File info and description follow the same rule as the explain section: empty text
            // hides the layout, and any other text shows and fills it.
            if (data.fileInfo.isEmpty()) {
                requireView().findViewById<LinearLayout>(R.id.fileInfoLayout).visibility =
                    View.GONE
            } else {
                requireView().findViewById<LinearLayout>(R.id.fileInfoLayout).visibility =
                    View.VISIBLE
                requireView().findViewById<ExpandTextView>(R.id.fileInfoTv).text =
                    data.fileInfo
            }
            if (data.content.isEmpty()) {
                requireView().findViewById<LinearLayout>(R.id.desLayout).visibility =
                    View.GONE
            } else {
                requireView().findViewById<LinearLayout>(R.id.desLayout).visibility =
                    View.VISIBLE
                requireView().findViewById<ExpandTextView>(R.id.desTv).text =
                    data.content
            }

        }
    }

    fun scrollToTop() {
        // Jumps straight to the top without animation; this throws if the fragment has no view.
        requireView().findViewById<NestedScrollView>(R.id.scrollView).scrollTo(0,0)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
