/*
 * Shows a list of view models in a four-column grid built in code rather than inflated, each cell
 * bound with item_render_user and binding variable 6. The fragment keeps one ObservableArrayList
 * for its whole life and hands that same instance to the adapter. setItems changes this list in
 * place instead of replacing it, so the adapter keeps the list it was given when the view was
 * built.
 */
package com.norvinor.website.ui.fragment

import android.databinding.ObservableArrayList
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.norvinor.website.R
import com.norvinor.website.ui.adapter.BindingAdapter
import com.norvinor.website.ui.viewmodel.UserRankUserInfoViewModel

class UserRankUserInfoFragment : Fragment() {

    companion object {
        fun newInstance(): UserRankUserInfoFragment {
            val fragment = UserRankUserInfoFragment()
            return fragment
        }
    }

    private val items = ObservableArrayList<UserRankUserInfoViewModel>()

    /**
     * Clears first, then copies; an empty argument leaves the list empty.
     */
    fun setItems(items: List<UserRankUserInfoViewModel>) {
        this.items.clear()
        if (items.size > 0) {
            this.items.addAll(items)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val context = this.context
            ?: return super.onCreateView(inflater, container, savedInstanceState)
        val recyclerView = RecyclerView(context)
        recyclerView.apply {
            layoutManager = GridLayoutManager(recyclerView.context, 4)
            // The grid does not start nested scrolling, so a scrolling parent it sits in is not
            // coordinated with it.
            isNestedScrollingEnabled = false
            adapter = BindingAdapter<UserRankUserInfoViewModel>(
                R.layout.item_render_user,
                6, // binding variable id
                items
            )
        }
        return recyclerView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
