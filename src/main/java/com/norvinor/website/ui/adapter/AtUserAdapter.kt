/*
 * Shows a checkable list of users that can be narrowed by nickname, highlighting the matched text
 * and recording picks in a set shared with the caller. The Filter builds filteredList from
 * mUserList and stores the keyword. getItemCount reads only filteredList, so no rows appear until
 * the filter has published at least once. onBindViewHolder reads filteredList and keyword. Each
 * checkbox change adds the user to mCheckedSet or removes it, then calls the selection listener.
 */
package com.norvinor.website.ui.adapter

import android.annotation.SuppressLint
import android.content.res.ColorStateList
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatCheckBox
import android.support.v7.widget.RecyclerView
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.TextView
import com.norvinor.website.R
import com.norvinor.website.data.entity.UserInfoEntity
import com.norvinor.website.settings.AppPreferences
import com.norvinor.website.util.ImageLoader

/**
 * @用户列表适配器
 */
class AtUserAdapter(
    private val mUserList: List<UserInfoEntity>,
    private val mCheckedSet: MutableSet<UserInfoEntity>
) : RecyclerView.Adapter<AtUserAdapter.UserViewHolder>(), Filterable {

    /**
     * 选择状态变化回调
     */
    interface OnSelectionChangedListener {
        fun onSelectionChanged()
    }

    /**
     * Optional; when unset, selection changes still update mCheckedSet but no one is notified.
     */
    private var listener: OnSelectionChangedListener? = null

    fun setOnSelectionChangedListener(listener: OnSelectionChangedListener) {
        this.listener = listener
    }

    private val filteredList: MutableList<UserInfoEntity> = mutableListOf()
    /**
     * Last published constraint, reused at bind time to highlight matches; empty means nickname
     * text is shown plain.
     */
    private var keyword: String = ""

    private val filter: Filter = object : Filter() {
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            val results = FilterResults()
            val filtered = mutableListOf<UserInfoEntity>()

            // A null or empty constraint keeps every user, so filtering with an empty string
            // restores the full list.
            if (constraint.isNullOrEmpty()) {
                filtered.addAll(mUserList)
            } else {
                mUserList.forEach { userEntity ->
                    val nickName = userEntity.nickName
                    // Case-sensitive substring match: keyword "abc" keeps "xabcx" but not "ABC".
                    if (nickName.contains(constraint.toString())) {
                        filtered.add(userEntity)
                    }
                }
            }

            results.values = filtered
            results.count = filtered.size
            return results
        }

        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
            // publishResults runs on the main thread, while performFiltering may run on a worker
            // thread, so keyword and filteredList are changed only here.
            keyword = constraint?.toString() ?: ""
            filteredList.clear()
            (results?.values as? MutableList<*>)?.forEach {
                if (it is UserInfoEntity) filteredList.add(it)
            }
            notifyDataSetChanged()
        }
    }

    override fun getFilter(): Filter = filter

    override fun getItemCount(): Int = filteredList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_at_user, parent, false)
        return UserViewHolder(view)
    }

    @SuppressLint("RestrictedApi")
    override fun onBindViewHolder(viewHolder: UserViewHolder, i: Int) {
        // The first row hides its container while every later row shows it.
        viewHolder.container?.visibility = if (i == 0) View.GONE else View.VISIBLE

        val userInfoEntity = filteredList[i]
        userInfoEntity.nickName?.let {
            if (keyword.isEmpty()) {
                viewHolder.nameView?.text = it
            } else {
                val style = SpannableStringBuilder(it)
                // Every non-overlapping match gets a span: nickname "abab" with keyword "ab"
                // colors 0..2, then searches from 2 and colors 2..4, then searching from 4 returns
                // -1 and the loop ends.
                var index = it.indexOf(keyword)
                while (index != -1) {
                    style.setSpan(
                        ForegroundColorSpan(AppPreferences.getSkinColorValue()),
                        index,
                        index + keyword.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    index = it.indexOf(keyword, index + keyword.length)
                }
                viewHolder.nameView?.text = style
            }
        }

        viewHolder.avatarView?.let {
            ImageLoader.loadPlaceholderImage(it.context, userInfoEntity.avatar ?: "", it)
        }

        // Tapping anywhere on the row flips the checkbox, which then runs the checked-change
        // listener below just like a direct tap.
        viewHolder.itemView.setOnClickListener {
            viewHolder.checkBox?.isChecked = !(viewHolder.checkBox?.isChecked ?: false)
        }

        viewHolder.checkBox?.let { checkBox ->
            // 复用的视图仍挂着上一个条目的监听，先移除再设置选中状态
            checkBox.setOnCheckedChangeListener(null)
            checkBox.isChecked = mCheckedSet.contains(userInfoEntity)

            // 初始设置正确的颜色
            val checkedColor = if (checkBox.isChecked) {
                //选中颜色
                AppPreferences.getSkinColorValue()
            } else {
                //默认颜色
                ContextCompat.getColor(checkBox.context, R.color.color_8B9099)
            }
            checkBox.supportButtonTintList = ColorStateList.valueOf(checkedColor)

            checkBox.setOnCheckedChangeListener { _, isChecked ->
                // 避免重复触发
                if (isChecked == mCheckedSet.contains(userInfoEntity)) return@setOnCheckedChangeListener

                // 根据选中状态动态设置颜色
                val colorStateList = if (isChecked) {
                    //选中颜色
                    AppPreferences.getSkinColorValue()
                } else {
                    //默认颜色
                    ContextCompat.getColor(checkBox.context, R.color.color_8B9099)
                }
                // 应用颜色
                checkBox.supportButtonTintList = ColorStateList.valueOf(colorStateList)

                // Membership depends on UserInfoEntity equality. The set is updated before the
                // listener fires, so the callback already sees the new selection.
                if (isChecked) {
                    mCheckedSet.add(userInfoEntity)
                } else {
                    mCheckedSet.remove(userInfoEntity)
                }
                // 通知外部选择变化
                listener?.onSelectionChanged()
            }
        }
    }

    class UserViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val container: View? = itemView.findViewById(R.id.ll_container)
        val avatarView: ImageView? = itemView.findViewById(R.id.iv_user_avatar)
        val nameView: TextView? = itemView.findViewById(R.id.tv_nick_name)
        val checkBox: AppCompatCheckBox? = itemView.findViewById(R.id.checkbox)
    }
}
