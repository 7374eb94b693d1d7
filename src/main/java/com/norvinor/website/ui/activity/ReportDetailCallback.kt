/*
 * Handles the reply to a report-detail request for a TopicDetailActivity: it fills that activity's
 * report panel and wires the panel's two buttons to settle the report. convertResponse turns the
 * raw HTTP body into a TopicReportDetailEntity with fastjson. onSuccess takes that entity and
 * updates owner's views on the UI thread. Each button opens a confirmation dialog, and only the
 * dialog's confirm button calls owner.handleReport with the report's id.
 */
package com.norvinor.website.ui.activity

import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.norvinor.website.R
import com.norvinor.website.data.entity.TopicReportDetailEntity
import com.norvinor.website.http.ToastCallback
import com.norvinor.website.ui.widget.CustomView.ProgressButtonColor
import com.norvinor.website.util.ImageLoader
import com.norvinor.website.util.dialog.UiHelper
import com.alibaba.fastjson.JSON
import okhttp3.Response

/**
 * Keeps the activity whose views it fills and whose handleReport it calls; only context is handed
 * on to ToastCallback.
 */
class ReportDetailCallback internal constructor(owner: TopicDetailActivity, context: Context) : ToastCallback<TopicReportDetailEntity>(context) {
    private val owner: TopicDetailActivity = owner

    override fun onSuccess(response: com.lzy.okgo.model.Response<TopicReportDetailEntity>?) {
        val res = response?.body()
        val activity = owner.activity
        // When the body or owner.activity is null nothing happens, so the report panel keeps its
        // previous state and visibility.
        if (res != null && activity != null) {
            // Every view change below is posted to the UI thread through runOnUiThread.
            activity.runOnUiThread(Runnable {
                owner.findViewById<View>(R.id.ll_report).setVisibility(View.VISIBLE)
                ImageLoader.loadPlaceholderImage(activity, res.avatar, owner.findViewById<View>(R.id.iv_report_avatar) as ImageView)
                (owner.findViewById<View>(R.id.tv_report_name) as TextView).setText(res.nickName)
                (owner.findViewById<View>(R.id.tv_report_time) as TextView).setText(res.postDate)
                (owner.findViewById<View>(R.id.tv_report_content) as TextView).setText("举报内容:" + res.vContent)
                (owner.findViewById<View>(R.id.tv_confirm) as ProgressButtonColor).setCurrentText("允许")
                (owner.findViewById<View>(R.id.tv_refuse) as ProgressButtonColor).setCurrentText("拒绝")
                // Confirming this dialog sends code 1 with the report id to handleReport; the
                // cancel button is passed a null listener.
                owner.findViewById<ProgressButtonColor>(R.id.tv_confirm).setOnClickListener {
                    UiHelper.showDialog(
                            owner.currentActivity,
                            "提示",
                            "确定举报成功，将帖子设为违规状态？",
                            "取消",
                            null,
                            "确定",
                            DialogInterface.OnClickListener { _, _ ->
                                owner.handleReport(1, res.id)
                            }
                    )
                }
                // Same flow as the allow button, but confirming sends code 2 with the same report
                // id.
                owner.findViewById<ProgressButtonColor>(R.id.tv_refuse)
                    .setOnClickListener(View.OnClickListener {
                        UiHelper.showDialog(
                                owner.currentActivity,
                                "提示",
                                "确定举报失败，将帖子恢复为正常状态？",
                                "取消",
                                null,
                                "确定",
                                DialogInterface.OnClickListener { _, _ ->
                                    owner.handleReport(2, res.id)
                                }
                        )
                    })
            })
        }
    }

    /**
     * Reads the whole body as a string and parses it with fastjson; a missing body yields null,
     * and a null body makes onSuccess do nothing.
     */
    override fun convertResponse(response: Response?): TopicReportDetailEntity? {
        val body = response?.body()
        return if (body != null) {
            // string() reads the body through to its end, so the body is consumed here and is read
            // only once.
            val json = body.string()
            json?.let { JSON.parseObject(it, TopicReportDetailEntity::class.java) }
        } else {
            null
        }
    }
}
