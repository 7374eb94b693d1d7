/*
 * An AppCompatEditText that styles typed text from its bound toolbar and reports tag spans as they
 * come and go. One TextWatcher, added by every constructor, does both jobs: before a change it
 * records the names of the TagSpans, during the change it hands the new range to each checked
 * style button, and after it tells the tag listeners what differs. The monitoring flag turns all
 * three steps off, and fromUbb relies on that while it rebuilds the content. setToolbar must run
 * before any styling happens, since the buttons come from the toolbar's items; the click listeners
 * are only held here for the spans to fetch.
 */
package com.chinalwb.are;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;

import com.chinalwb.are.callback.ActionCallback;
import com.chinalwb.are.callback.Callback2;
import com.chinalwb.are.callback.ClickListener;
import com.chinalwb.are.callback.ItemClickListener;
import com.chinalwb.are.callback.OnTagDeleteListener;
import com.chinalwb.are.callback.OnTagInsertListener;
import com.chinalwb.are.callback.TopicCommentCallback;
import com.chinalwb.are.callback.UserCallback;
import com.chinalwb.are.handler.EditUbbConverter;
import com.chinalwb.are.insert.BoldButton;
import com.chinalwb.are.span.TagSpan;
import com.chinalwb.are.style.toolbar.EditToolbar;
import com.chinalwb.are.styles.CheckableSpanButton;
import com.chinalwb.are.styles.toolitems.ToolItem;
import com.chinalwb.are.support.HtmlConverter;

import java.util.ArrayList;
import java.util.List;

/**
 * The rich-text edit box. Typed text takes the styles checked on the bound toolbar, the insert
 * buttons put their spans in, and the content goes out as UBB (getUbb) and comes in from UBB
 * (fromUbb).
 */
public class AREditText extends AppCompatEditText {

    /**
     * Source of the style buttons; it is null until setToolbar runs, and while it is null typed
     * text gets no style.
     */
    private EditToolbar toolbar;

    /**
     * The bold button of the last toolbar item whose style is a BoldButton, picked up in
     * setToolbar.
     */
    private BoldButton boldStyle;

    /** While false, text changes are not styled and not watched for tags (loading, relayout). */
    private boolean monitoring = true;

    /** Bold is not applied to typed text and not written into comment UBB. */
    private boolean filterBoldStyle;

    private Callback2 gameListener;
    private ActionCallback subjectListener;
    private ItemClickListener onActionTopicClickListener;
    private ClickListener onActionTopicCommentClickListener;
    private TopicCommentCallback onTopicCommentSpanClickListener;
    private UserCallback onUserTagClickListener;
    private OnTagDeleteListener onTagDeleteListener;
    private OnTagInsertListener onTagInsertListener;

    /**
     * Tag names taken by beforeTextChanged, compared in afterTextChanged with the names left after
     * the edit.
     */
    private List<String> tagsBeforeChange = new ArrayList<>();

    public AREditText(Context context) {
        super(context);
        watchText();
    }

    public AREditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        watchText();
    }

    public AREditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        watchText();
    }

    private void watchText() {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (monitoring) {
                    tagsBeforeChange = getTagNames();
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // count is the length of the text just put in at start, so a pure deletion has
                // nothing to style.
                if (!monitoring || count <= 0) {
                    return;
                }
                applyCheckedStyles(getEditableText(), start, start + count);
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (monitoring) {
                    dispatchTagChanges(tagsBeforeChange, getTagNames());
                }
            }
        });
    }

    private void applyCheckedStyles(Editable editable, int start, int end) {
        if (toolbar == null) {
            return;
        }
        // Every CheckableSpanButton gets the range and applies or removes its own span by its
        // checked state; with bold filtered, the bold button is passed over so typed text never
        // turns bold.
        for (ToolItem item : toolbar.getToolItems()) {
            Object style = item.getStyle();
            if (style instanceof CheckableSpanButton && !(filterBoldStyle && style instanceof BoldButton)) {
                ((CheckableSpanButton<?>) style).onTextChanged(editable, start, end);
            }
        }
    }

    /**
     * Lists the tag name of every TagSpan in the whole text, one entry per span, so a name used
     * twice appears twice.
     */
    private List<String> getTagNames() {
        List<String> names = new ArrayList<>();
        Editable editable = getEditableText();
        if (editable == null) {
            return names;
        }
        TagSpan[] spans = editable.getSpans(0, editable.length(), TagSpan.class);
        for (TagSpan span : spans) {
            names.add(span.getTagName());
        }
        return names;
    }

    /**
     * Tells the listeners which tag names the change took out and which it put in; a tag present
     * before and after counts as neither.
     */
    private void dispatchTagChanges(List<String> before, List<String> after) {
        // Removing one occurrence per name makes this a count-aware difference: before [a, a, b]
        // and after [a, c] give deleted [a, b] and inserted [c].
        List<String> deleted = new ArrayList<>(before);
        for (String name : after) {
            deleted.remove(name);
        }
        List<String> inserted = new ArrayList<>(after);
        for (String name : before) {
            inserted.remove(name);
        }
        // A listener is called only with a non-empty list, and not at all when it is unset.
        if (!deleted.isEmpty() && onTagDeleteListener != null) {
            onTagDeleteListener.onTagDelete(deleted);
        }
        if (!inserted.isEmpty() && onTagInsertListener != null) {
            onTagInsertListener.onTagInsert(inserted);
        }
    }

    /**
     * Binds the toolbar both ways and picks up its bold button.
     */
    public void setToolbar(EditToolbar toolbar) {
        this.toolbar = toolbar;
        if (toolbar == null) {
            return;
        }
        // The toolbar gets this edit text first, because an item builds its button only once the
        // toolbar has one; read any earlier, getStyle would return null.
        toolbar.setEditText(this);
        for (ToolItem item : toolbar.getToolItems()) {
            Object style = item.getStyle();
            if (style instanceof BoldButton) {
                boldStyle = (BoldButton) style;
            }
        }
    }

    public BoldButton getBoldStyle() {
        return boldStyle;
    }

    public void stopMonitor() {
        monitoring = false;
    }

    public void startMonitor() {
        monitoring = true;
    }

    /**
     * Replaces the content with the given UBB, turned into text and spans.
     */
    public void fromUbb(String ubb) {
        // Monitoring is off while loading, so the loaded text neither picks up the checked styles
        // nor fires insert callbacks for every loaded tag.
        stopMonitor();
        new EditUbbConverter(this).load2(ubb);
        startMonitor();
    }

    public String getUbb() {
        // Converts the whole editable with HtmlConverter.toHtml; getUbbFilterByComment works on
        // this output.
        return HtmlConverter.toHtml(getEditableText());
    }

    /**
     * UBB for a comment: the lines without the align blocks around them, and without bold when
     * bold is filtered.
     */
    public String getUbbFilterByComment() {
        String ubb = getUbb();
        // Align openers with lower-case values are dropped and each closer becomes a line break:
        // [align=left]hi[/align][align=center]yo[/align] gives hi\nyo\n.
        ubb = ubb.replaceAll("\\[align=[a-z]*\\]", "").replace("[/align]", "\n");
        if (filterBoldStyle) {
            ubb = ubb.replace("[b]", "").replace("[/b]", "");
        }
        // Only one trailing break is cut, so the example ends as hi\nyo.
        if (ubb.endsWith("\n")) {
            ubb = ubb.substring(0, ubb.length() - 1);
        }
        return ubb;
    }

    public void setFilterBoldStyle(boolean filterBoldStyle) {
        this.filterBoldStyle = filterBoldStyle;
    }

    public void setFilterMaxLength(int maxLength) {
        // Replaces every filter set before with a single length limit.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    public Callback2 getGameListener() {
        return gameListener;
    }

    public void setGameListener(Callback2 gameListener) {
        this.gameListener = gameListener;
    }

    public ActionCallback getSubjectListener() {
        return subjectListener;
    }

    public void setSubjectListener(ActionCallback subjectListener) {
        this.subjectListener = subjectListener;
    }

    public ItemClickListener getOnActionTopicClickListener() {
        return onActionTopicClickListener;
    }

    public void setOnActionTopicClickListener(ItemClickListener listener) {
        this.onActionTopicClickListener = listener;
    }

    public ClickListener getOnActionTopicCommentClickListener() {
        return onActionTopicCommentClickListener;
    }

    public void setOnActionTopicCommentClickListener(ClickListener listener) {
        this.onActionTopicCommentClickListener = listener;
    }

    public TopicCommentCallback getOnTopicCommentSpanClickListener() {
        return onTopicCommentSpanClickListener;
    }

    public void setOnTopicCommentSpanClickListener(TopicCommentCallback listener) {
        this.onTopicCommentSpanClickListener = listener;
    }

    public UserCallback getOnUserTagClickListener() {
        return onUserTagClickListener;
    }

    public void setOnUserTagClickListener(UserCallback listener) {
        this.onUserTagClickListener = listener;
    }

    public void setOnTagDeleteListener(OnTagDeleteListener listener) {
        this.onTagDeleteListener = listener;
    }

    public void setOnTagInsertListener(OnTagInsertListener listener) {
        this.onTagInsertListener = listener;
    }
}
