/*
 * Combines a rich-text editor and its toolbar into one vertical LinearLayout inflated from
 * view_full_editor, and can add an emoji panel. Most public methods pass their call to the
 * AREditText after a null check. addEmotionToolbar adds the emotion tool item and connects an
 * EmotionPopup to the scroll view, emotion layout, button and edit text. It also hooks up the
 * activity's EmotionFragment, so emoji taps edit the text and images picked in the fragment's web
 * page are inserted as image spans. handleBackPressed gives that panel the first claim on the back
 * key.
 */
package com.norvinor.website.emotion;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.chinalwb.are.AREditText;
import com.chinalwb.are.callback.ActionCallback;
import com.chinalwb.are.callback.Callback2;
import com.chinalwb.are.callback.ClickListener;
import com.chinalwb.are.callback.ItemClickListener;
import com.chinalwb.are.emotion.EmojiAdapter;
import com.chinalwb.are.insert.EmotionButton;
import com.chinalwb.are.styles.toolitems.ToolItem;
import com.chinalwb.are.styles.toolitems.ToolItemEmotion;
import com.chinalwb.are.span.AreImageSpan;
import com.chinalwb.are.style.toolbar.ARE_ToolbarDefault;
import com.leto.game.fcm.R;

public class AREditor extends LinearLayout {

    private Context context;

    private ARE_ToolbarDefault toolbar;
    private AREditText editText;
    private FrameLayout emotionLayout;
    private View emotionContainer;
    private EmotionFragment emotionFragment;
    private NestedScrollView scrollView;
    private EmotionPopup emotionPopup;

    public AREditor(Context context) {
        this(context, null);
    }

    public AREditor(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AREditor(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        this.setOrientation(LinearLayout.VERTICAL);
        // initialize runs inside the constructor, so every view field is found before any public
        // method can be called; the emotion fields stay null until addEmotionToolbar runs.
        initialize();
    }

    /**
     * 这里才是真正的把ARE_Edit和ARE_ToolbarDefault关联在一起;
     */
    private void bindToolbar() {
        editText.setToolbar(toolbar);
    }

    private void initialize() {
        inflateViews();
    }

    private void inflateViews() {
        // attachToRoot is true, so the layout's children become children of this LinearLayout and
        // the returned root is this view itself.
        View root = LayoutInflater.from(context).inflate(R.layout.view_full_editor, this, true);
        toolbar = root.findViewById(R.id.toolbar);
        editText = root.findViewById(R.id.are_editor_editText);
        emotionContainer = root.findViewById(R.id.emotionContainer);
        emotionLayout = root.findViewById(R.id.emotionLayout);
        scrollView = root.findViewById(R.id.scrollView);
    }

    public boolean handleBackPressed(){
        // Back presses are checked in order. If the panel is showing the web tab, the press goes
        // to the page's history and is consumed. Otherwise the popup decides, and with no popup
        // the press is left to the caller.
        if (emotionLayout.getVisibility() == View.VISIBLE && emotionFragment != null && emotionFragment.isWebVisible()){
            emotionFragment.goBackInWeb();
            return true;
        }
        if(emotionPopup == null)
            return false;
        else
            return emotionPopup.interceptBackPress();
    }

    public AREditText getEditText() {
        return editText;
    }

    public Callback2 getGameListener() {
        if(editText != null)
            return editText.getGameListener();
        return null;
    }

    public ActionCallback getSubjectListener() {
        if(editText != null)
            return editText.getSubjectListener();
        return null;
    }

    public Editable getText() {
        if(editText != null)
            return editText.getText();
        return null;
    }

    public String getUbb() {
        if(editText != null)
            return editText.getUbb();
        return "";
    }

    public void setFocusChangeAutoHide(boolean autoHide) {
        if(editText != null)
            updateEmotionState(false);
    }

    public void setGameListener(Callback2 onGameClickListener) {
        if(editText != null)
            editText.setGameListener(onGameClickListener);
    }

    public void setHint(CharSequence hint) {
        if(editText != null)
            editText.setHint(hint);
    }

    public void setHintTextColor(@ColorInt int color) {
        if(editText != null)
            editText.setHintTextColor(color);
    }

    public void setOnActionTopicClickListener(ItemClickListener onActionTopicClickListener) {
        if(editText != null)
            editText.setOnActionTopicClickListener(onActionTopicClickListener);
    }

    public void setOnActionTopicCommentClickListener(ClickListener onActionTopicCommentClickListener) {
        if(editText != null)
            editText.setOnActionTopicCommentClickListener(onActionTopicCommentClickListener);
    }

    public void setSubjectListener(ActionCallback onSubjectClickListener) {
        if(editText != null)
            editText.setSubjectListener(onSubjectClickListener);
    }

    public void setText(CharSequence text) {
        if(editText != null)
            editText.setText(text);
    }

    public void setTextColor(@ColorInt int color) {
        if(editText != null)
            editText.setTextColor(color);
    }

    public void setTextSize(float size) {
        if(editText != null)
            editText.setTextSize(size);
    }

    /**
     * Only a false argument does anything: it hides the emoji panel, while true leaves the panel
     * as it is.
     */
    private void updateEmotionState(boolean closeEmotion) {
        if (!closeEmotion){
            hideEmotionPanel();
        }
    }

    public void hideEmotionPanel(){
        // Does nothing until addEmotionToolbar has created the popup inside an AppCompatActivity.
        if(emotionPopup != null)
            emotionPopup.hideEmotionLayout(false);
    }

    public void insertText(String text) {
        if(editText != null)
            editText.fromUbb(text);
    }

    public void addToolbarItem(ToolItem item) throws Exception {
        // Emotion items are refused here because they also need the popup and fragment wiring that
        // addEmotionToolbar performs.
        if (item instanceof ToolItemEmotion) {
            throw new Exception("添加Emotion，要使用addToolbarEmotion！");
        }

        if (this.toolbar != null) {
            this.toolbar.addToolItem(item);
            // Called after each addition, so the edit text is linked again to the toolbar once it
            // holds the new item.
            bindToolbar();
        }
    }

    public void addEmotionToolbar() {
        if (this.toolbar != null) {
            final ToolItemEmotion emotionItem = new ToolItemEmotion();
            this.toolbar.addToolItem(emotionItem);
            bindToolbar();
            showEmotionPanel(emotionItem, emotionItem.createView((Context) null));

            // Runs on every layout pass of emotionLayout, so the button icon follows the panel: a
            // visible panel shows the keyboard icon and a hidden one shows the emotion icon.
            emotionLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    ImageView imageView = (ImageView) emotionItem.createView((Context) null);
                    if (imageView != null) {
                        imageView.setImageResource(
                                emotionLayout.getVisibility() == View.VISIBLE ? R.drawable.ic_emotion_keyboard : R.drawable.ic_emotion);
                    }
                }
            });
        }
    }

    private void showEmotionPanel(final ToolItemEmotion emotionItem, final View emotionView) {
        // Nothing is wired unless the editor was created with an AppCompatActivity context, since
        // both the popup and the fragment lookup need that activity.
        if (this.context instanceof AppCompatActivity) {
            // The popup is built and bound once; later calls reuse it and only refresh the
            // fragment links and listeners.
            if (emotionPopup == null) {
                emotionPopup = EmotionPopup.with((Activity) context);
                emotionPopup.bindContentView(scrollView);
                emotionPopup.setEmotionLayout(emotionLayout);
                emotionPopup.bindEmotionButton(emotionView);
                emotionPopup.bindEditText(editText);
            }

            // Assumes the activity's first support fragment is an EmotionFragment. An empty
            // fragment list throws IndexOutOfBoundsException, and any other fragment type throws
            // ClassCastException.
            emotionFragment = (EmotionFragment) ((AppCompatActivity) this.context).getSupportFragmentManager().getFragments().get(0);
            emotionFragment.setPanelListener(emotionPopup);
            emotionPopup.setFragment(emotionFragment);
            emotionFragment.setEmotionListener((v, value) -> {
                if(editText != null){
                    // The panel's delete cell sends the text 删除, which becomes a DEL key-down so
                    // the editor removes text as a backspace would. Any other value is decoded to
                    // an emoji and inserted at the selection start.
                    if (value.equals("删除")){
                        editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                    } else {
                        Editable editable = editText.getText();
                        if(editable != null)
                            editable.insert(editText.getSelectionStart(), EmojiAdapter.decodeEmoji(value));
                    }
                }
            });

            // Receives an image URL picked in the web tab. The item's existing EmotionButton style
            // is reused, or a new one is built on its edit text and button view, and the image is
            // loaded as a URL image span.
            emotionFragment.bindJsBridge(url -> {
                EmotionButton btn = (EmotionButton) emotionItem.getStyle();
                if(btn == null){
                    AREditText are = emotionItem.getEditText();
                    btn = new EmotionButton(are, (ImageView) emotionView);
                }
                btn.loadImage(url, AreImageSpan.ImageType.URL);
                emotionPopup.bindEmotionButton(emotionView);
            });
        }
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the toolbar receives results; without a toolbar the call does nothing.
        if (toolbar != null) {
            toolbar.dispatchActivityResult(requestCode, resultCode, data);
        }
    }
}
