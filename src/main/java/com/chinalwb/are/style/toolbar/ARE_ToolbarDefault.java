/*
 * A LinearLayout that serves as the editor toolbar: it keeps one bound AREditText and a list of
 * tool items. Each item added is given this toolbar, recorded, and has its view created and
 * appended as a child. Activity results from the host are forwarded to every item in the order the
 * items were added.
 */
package com.chinalwb.are.style.toolbar;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.chinalwb.are.AREditText;
import com.chinalwb.are.styles.toolitems.ToolItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 默认的 Toolbar。
 */
public class ARE_ToolbarDefault extends LinearLayout implements EditToolbar {

	private AREditText editText;
	/**
	 * Items stay in insertion order; getToolItems returns this same list, so callers see later
	 * additions.
	 */
	private List<ToolItem> toolItems = new ArrayList<ToolItem>();
	
	public ARE_ToolbarDefault(Context context) {
		this(context, null);
	}

	public ARE_ToolbarDefault(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ARE_ToolbarDefault(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public void setEditText(AREditText editText) {
		this.editText = editText;
	}

	@Override
	public AREditText getEditText() {
		return editText;
	}
	
	public void addToolItem(ToolItem toolItem) {
		// The toolbar is set first, so the item already has its toolbar when createView runs.
		toolItem.setToolbar(this);
		this.toolItems.add(toolItem);
		Context context = getContext();		
		View toolItemView = toolItem.createView(context);
		this.addView(toolItemView);
	}
	
	@Override
	public List<ToolItem> getToolItems() {
		return toolItems;
	}
	
	public void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
		for (ToolItem tool : toolItems) {
			tool.onActivityResult(requestCode, resultCode, data);
		}
	}

}
