/*
 * Contract for toolbars: one bound AREditText plus the tool items the toolbar holds, implemented
 * by the default toolbar.
 */
package com.chinalwb.are.style.toolbar;

import com.chinalwb.are.AREditText;
import com.chinalwb.are.styles.toolitems.ToolItem;

import java.util.List;

/**
 * 工具栏接口：绑定一个 AREditText，并持有其上的工具项。
 */
public interface EditToolbar {
	
	/**
	 * @return 此工具栏绑定的 AREditText
	 */
	public AREditText getEditText();
	
	
	/**
	 * @param editText 此工具栏要绑定的 AREditText
	 */
	public void setEditText(AREditText editText);

	public List<ToolItem> getToolItems();
}
