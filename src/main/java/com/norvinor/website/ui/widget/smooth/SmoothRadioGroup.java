/*
 * A LinearLayout that reports the checked SmoothRadioButton's view id to one listener and unchecks
 * the previously checked button whenever another becomes checked. The shared state is checkedId
 * (-1 for none) and the updating flag. When a button reports a change through the widget listener,
 * the group unchecks the previous button with updating set, so that change's own report is
 * ignored, then records the new id and notifies. A hierarchy forwarder installed at construction
 * attaches that widget listener to each direct child button, giving it an id if it has none, and
 * detaches it on removal.
 */
package com.norvinor.website.ui.widget.smooth;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.LinearLayout;

import com.norvinor.website.ui.widget.smooth.util.ViewIdGenerator;

public class SmoothRadioGroup extends LinearLayout {

    /**
     * Id of the checked button, or -1 when none is checked; it may be preset from
     * android:checkedButton before that button has been added.
     */
    private int checkedId = -1;
    private OnCheckedChangeListener checkedChangeCallback;
    private SmoothCompoundButton.OnCheckedChangeWidgetListener checkedChangeListener;
    /**
     * True while the group itself changes a button's state, so CheckedChangeListener skips the
     * reports those changes cause.
     */
    private boolean updating = false;
    private HierarchyChangeForwarder hierarchyChangeForwarder;

    public SmoothRadioGroup(Context context) {
        super(context);
        setOrientation(VERTICAL);
        init();
    }

    /**
     * 通知选中的有变
     *
     * @param id 选中的id
     */
    private void setCheckedId(int id) {
        // The callback fires on every call, even when id equals the current value; onFinishInflate
        // relies on this to report a preset selection.
        checkedId = id;
        if (checkedChangeCallback != null)
            checkedChangeCallback.onCheckedChanged(this, id);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        //如果新增的子控件中有被选中的项目
        if (child instanceof SmoothRadioButton) {
            final SmoothRadioButton radioButton = (SmoothRadioButton) child;
            if (radioButton.isChecked()) {
                //屏蔽选中变化回调
                updating = true;
                //之前已经有选中项目
                if (checkedId != -1) {
                    setButtonChecked(checkedId, false);
                }
                updating = false;
                //更新checkedId
                setCheckedId(radioButton.getId());
            }
        }
        super.addView(child, index, params);
    }


    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Only this class's LayoutParams count as valid for a child.
        return p instanceof LayoutParams;
    }

    public int getCheckedRadioButtonId() {
        return checkedId;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        //防止checkedButton被改变，方便恢复选中状态
        if (checkedId != -1) {
            updating = true;
            setButtonChecked(checkedId, true);
            updating = false;
            setCheckedId(checkedId);
        }
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        // Reports this class name to accessibility services instead of LinearLayout's.
        event.setClassName(SmoothRadioGroup.class.getName());
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setClassName(SmoothRadioGroup.class.getName());
    }


    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        checkedChangeCallback = listener;
    }

    /**
     * 禁止外部直接设置hierarchy change listener
     *
     * @param listener 监听器
     */
    @Override
    public void setOnHierarchyChangeListener(OnHierarchyChangeListener listener) {
        // The real ViewGroup slot holds the forwarder from init, so the caller's listener is
        // stored as its delegate and still receives add and remove events. This needs init to have
        // run.
        hierarchyChangeForwarder.delegate = listener;
    }

    @Override
    protected LinearLayout.LayoutParams generateDefaultLayoutParams() {
        // Used for children added without params: WRAP_CONTENT in both directions.
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }


    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    public SmoothRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        //获取checkedButton
        TypedArray altAttrs = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.orientation, android.R.attr.checkedButton});
        final int checked = altAttrs.getResourceId(1, -1);
        if (checked != -1) {
            checkedId = checked;
        }
        //获取orientation (默认是vertical)
        setOrientation(altAttrs.getInt(0, VERTICAL));
        altAttrs.recycle();
        init();
    }

    /**
     * 根据id找到按钮，并根据checked参数设置其节点状态
     *
     * @param id      按钮id
     * @param checked 是否选中
     */
    private void setButtonChecked(int id, boolean checked) {
        // findViewById searches this group and its descendants; an id that matches nothing, or a
        // view of another type, is ignored.
        View find = findViewById(id);
        if (find != null && find instanceof SmoothRadioButton) {
            ((SmoothRadioButton) find).setChecked(checked);
        }
    }

    private void init() {
        // The forwarder is installed through super because this class's override only fills the
        // delegate.
        checkedChangeListener = new CheckedChangeListener();
        hierarchyChangeForwarder = new HierarchyChangeForwarder();
        super.setOnHierarchyChangeListener(hierarchyChangeForwarder);
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SmoothRadioGroup group, int checkedId);
    }

    private class HierarchyChangeForwarder implements ViewGroup.OnHierarchyChangeListener {
        private ViewGroup.OnHierarchyChangeListener delegate;

        @Override
        public void onChildViewAdded(View parent, View child) {
            // Only direct SmoothRadioButton children are wired; every child event still reaches
            // the delegate.
            if (parent == SmoothRadioGroup.this && child instanceof SmoothRadioButton) {
                //若未设置id，则为其生成id
                int id = child.getId();
                if (id == View.NO_ID) {
                    // Without an id, the group could not find the button again through
                    // setButtonChecked.
                    id = ViewIdGenerator.generateId();
                    child.setId(id);
                }
                SmoothRadioButton rb = (SmoothRadioButton) child;
                rb.setOnCheckedChangeWidgetListener(checkedChangeListener);
            }
            if (delegate != null) {
                delegate.onChildViewAdded(parent, child);
            }
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {
            if (parent == SmoothRadioGroup.this && child instanceof SmoothRadioButton) {
                SmoothRadioButton rb = (SmoothRadioButton) child;
                // Detaching the listener keeps a removed button from changing this group's
                // selection.
                rb.setOnCheckedChangeWidgetListener(null);
            }
            if (delegate != null) {
                delegate.onChildViewRemoved(parent, child);
            }
        }
    }

    private class CheckedChangeListener implements SmoothCompoundButton.OnCheckedChangeWidgetListener {
        @Override
        public void onCheckedChanged(SmoothCompoundButton buttonView, boolean isChecked) {
            //防止重复触发机制
            if (updating) {
                return;
            }
            // Example: A (id 1) is checked and the user checks B (id 2). The flag is raised, A is
            // unchecked and its report returns early above, then checkedId becomes 2 and the
            // callback fires. The id is recorded whatever isChecked says.
            updating = true;
            //把之前checkedId的button选中状态去除
            if (checkedId != -1) {
                setButtonChecked(checkedId, false);
            }
            updating = false;
            //根据View id更新checkedId
            int id = buttonView.getId();
            setCheckedId(id);
        }
    }

    public static class LayoutParams extends LinearLayout.LayoutParams {

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int w, int h) {
            super(w, h);
        }

        @Override
        protected void setBaseAttributes(TypedArray a, int widthAttr, int heightAttr) {
            if (a.hasValue(widthAttr)) {
                width = a.getLayoutDimension(widthAttr, "layout_width");
            } else {
                width = WRAP_CONTENT;
            }

            if (a.hasValue(heightAttr)) {
                height = a.getLayoutDimension(heightAttr, "layout_height");
            } else {
                height = WRAP_CONTENT;
            }
        }
    }
}
