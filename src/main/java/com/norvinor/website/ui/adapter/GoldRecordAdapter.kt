/*
 * Lists gold-coin records in a BaseAdapter, with each row showing an explanation, a signed amount
 * and a time string. Records grow through addRecords, which appends and refreshes. getView reuses
 * rows through a ViewHolder stored in the view tag.
 */
package com.norvinor.website.ui.adapter

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.norvinor.website.R
import com.norvinor.website.data.entity.GoldRecordEntity
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * 积分记录Adapter
 */
class GoldRecordAdapter(currentActivity: Activity) : BaseAdapter() {
    private val records: MutableList<GoldRecordEntity> = ArrayList()
    private val inflater: LayoutInflater = currentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    fun addRecords(list: List<GoldRecordEntity>?) {
        if (list != null) {
            records.addAll(list)
            notifyDataSetChanged()
        }
    }

    /**
     * Empties the list without notifying, so the view keeps its old rows until the next
     * notifyDataSetChanged, such as the one addRecords sends.
     */
    fun clearRecords() {
        records.clear()
    }

    override fun getCount(): Int {
        return records.size
    }

    override fun getItem(i: Int): Any {
        return records[i]
    }

    /**
     * Every row reports id 0, so ids cannot tell records apart.
     */
    override fun getItemId(i: Int): Long {
        return 0
    }

    override fun getView(i: Int, view: View?, viewGroup: ViewGroup?): View {
        val holder: ViewHolder
        var view: View? = view
        // A null view means there is no row to recycle: inflate one, look up its three text views
        // once and keep them in the tag for later calls.
        if (view == null) {
            holder = ViewHolder()
            view = inflater.inflate(R.layout.gold_money_item_record, null)
            holder.explainView = view.findViewById<TextView>(R.id.tv_explain)
            holder.amountView = view.findViewById<TextView>(R.id.tv_amount)
            holder.timeView = view.findViewById<TextView>(R.id.tv_time)
            view.tag = holder
        } else {
            holder = view.tag as ViewHolder
        }
        val entity: GoldRecordEntity = records[i]
        val explain: String? = entity.explain
        holder.explainView?.text = explain
        // Positive amounts get an explicit plus sign: 5 shows as "+5", while -3 and 0 show as "-3"
        // and "0".
        if (entity.amount > 0) {
            holder.amountView?.text = "+" + entity.amount
        } else {
            holder.amountView?.text = entity.amount.toString()
        }
        // The time text is parsed and reformatted with the same pattern, so only text that parses
        // is written. Any failure is swallowed and the time view is left untouched.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINESE)
        try {
            val date = dateFormat.parse(entity.timeText)
            holder.timeView?.text = dateFormat.format(date)
        } catch (e: Exception) {

        }
        return view!!
    }

    class ViewHolder {
        var explainView: TextView? = null
        var amountView: TextView? = null
        var timeView: TextView? = null
    }
}
