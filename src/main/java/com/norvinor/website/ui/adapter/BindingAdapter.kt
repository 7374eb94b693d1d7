/*
 * Binds a list of view models into rows inflated from one data-binding layout, setting each
 * ViewModel into the layout variable variableId. Row count comes from getDataCount.
 * onBindViewHolder hides any row whose position lies past the list, so a holder shows either bound
 * data or nothing.
 */
package com.norvinor.website.ui.adapter

import android.arch.lifecycle.ViewModel
import android.databinding.DataBindingUtil
import android.databinding.ViewDataBinding
import android.databinding.ObservableList
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

class BindingAdapter<VM : ViewModel>(private val layoutResId: Int, private val variableId: Int, private val items: ObservableList<VM>?) : LimitedQuickAdapter<RecyclerView.ViewHolder>() {

    override fun getDataCount(): Int {
        return items?.size ?: 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val bindingViewHolder = holder as BindingViewHolder
        val size = (items?.size ?: 0) - 1
        // size is the last valid index, and with null items it is -1, so the range is empty and
        // every position is hidden. With three items, position 3 falls through to the invisible
        // branch.
        if (position in 0..size) {
            val t: VM? = items?.get(position)
            if (t != null) {
                bindingViewHolder.bind(variableId, t)
            }
        } else {
            bindingViewHolder.bind(variableId, null)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding: ViewDataBinding = DataBindingUtil
                .inflate<ViewDataBinding>(LayoutInflater.from(parent.context), layoutResId, parent, false)
        return BindingViewHolder(binding)
    }

    class BindingViewHolder(private val binding: ViewDataBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(variableId: Int, item: ViewModel?) {
            if (item == null) {
                // INVISIBLE rather than GONE keeps the row's space, so surrounding rows do not
                // shift.
                itemView.visibility = View.INVISIBLE
            } else {
                binding.setVariable(variableId, item)
                // Applies the new variable right away instead of on the next frame, so the row is
                // correct before it becomes visible.
                binding.executePendingBindings()
                itemView.visibility = View.VISIBLE
            }
        }
    }
}
