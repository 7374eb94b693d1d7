/*
 * Renders UBB into an AREditText by overriding every insert step to append straight into the
 * editor instead of reaching the empty on* hooks. Text, bold, tags, users, links, topics, floors
 * and jumps go through the base class helpers. Albums and apps become subject and game items
 * through SubjectButton and GameButton, images become image spans, and hidden blocks are only
 * logged. Each step appends at the editor's current end, so the editor's content follows document
 * order.
 */
package com.chinalwb.are.handler;

import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.Log;

import com.chinalwb.are.AREditText;
import com.chinalwb.are.insert.GameButton;
import com.chinalwb.are.insert.SubjectButton;
import com.chinalwb.are.image.AreImageGetter;
import com.chinalwb.are.model.GameItem;
import com.chinalwb.are.model.SubjectItem;
import com.chinalwb.are.span.AreImageSpan;
import com.chinalwb.are.support.CommonUtils;

public class EditUbbConverter extends AbstractUbbConverter<AREditText> {

    public EditUbbConverter(AREditText editText) {
        super(editText);
    }

    /**
     * Created on the first image, then reused for later images and for later loads through the
     * same converter.
     */
    private AreImageGetter imageGetter;


    @Override
    public void load2(String ubbText) {
        super.load2(ubbText);
    }

    @Override
    protected void insertImage(AREditText editText, String value) {
        Log.d("UBBConvertForEdit", "insertImageStyle:value="+value);
        if(imageGetter==null){
            imageGetter = new AreImageGetter(editText);
        }
        SpannableStringBuilder ssb=new SpannableStringBuilder();
        // 生成图片
        Drawable drawable = imageGetter.getDrawable(value);
        // With no drawable the image is skipped entirely: no placeholder is appended, so the
        // editor holds no trace of it.
        if(drawable==null){
            Log.d("UBBConvertForEdit", "insertImageStyle:drawable == null");
            return;
        }
        int imgStart = ssb.length();
        ssb.append("\u200b"); // 指定一个放置图片的占位符
        AreImageSpan imageSpan;
        if (CommonUtils.isLocalPath(value)) {
            imageSpan = new AreImageSpan(imageGetter.getContext(), drawable, value);
        } else {
            imageSpan = new AreImageSpan(imageGetter.getContext(), drawable, value);
        }
        // The span covers exactly the one zero-width character, so each image takes one position
        // in the text.
        ssb.setSpan(imageSpan, imgStart, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        int edtEnd = editText.length();
        Editable editable = editText.getEditableText();
        editable.replace(edtEnd,edtEnd,ssb);
        // Clears bold from the appended placeholder, as insertPlainText does for text.
        removeBoldSpans(editable,edtEnd,editable.length());
        Log.d("UBBConvertForEdit", "insertImageStyleEnd:editStart="+edtEnd);
    }

    @Override
    protected void insertPlainStyle(AREditText editText, String value) {
        this.insertPlainText(editText,value);
    }

    @Override
    protected void insertTagStyle(AREditText editText, String value) {
        this.insertTag(editText,value);
    }

    @Override
    protected void insertBoldStyle(AREditText editText, String value) {
        this.insertBoldText(editText, value);
    }

    @Override
    protected void insertBreak(AREditText editText, String childEleName) {
        // The child element name is ignored: every break is one newline, and none is added while
        // the editor is still empty.
        this.insertLineBreak(editText);
    }

    @Override
    protected void insertUserStyle(AREditText editText, long id2, String text) {
        this.insertUser(editText,id2,text);
    }

    @Override
    protected void insertLinkStyle(AREditText editText, String text, String href) {
        this.insertLink(editText, text, href);
    }

    /**
     * Albums become SubjectItems with the id and title split from the "id_title" text, instead of
     * jump tags.
     */
    @Override
    protected void insertAlbum(AREditText editText, long id2, String text) {
        Log.d("UBBConvertForEdit", "insertSubjectStyle:value="+text);
        SubjectItem subjectItem = new SubjectItem(id2, text);
        SubjectButton subjectButton = new SubjectButton(editText);
        subjectButton.insertSubject(subjectItem,true);
    }

    /**
     * Apps become GameItems with the id and title split from the "id_title" text, instead of jump
     * tags.
     */
    @Override
    protected void insertApp(AREditText editText, long id2, String text) {
        Log.d("UBBConvertForEdit", "insertGameStyle:value="+text);
        GameItem gameItem = new GameItem(id2, text);
        GameButton gameButton = new GameButton(editText);
        gameButton.insertGame(gameItem,true);
    }

    @Override
    protected void insertStorey(AREditText editText, long id2, long number2, String text) {
        this.insertTopicComment(editText, id2, number2, text);
    }

    @Override
    protected void insertJumpStyle(AREditText editText, long jumpType2, long id2, String text) {
        this.insertJump(editText, jumpType2, id2, text);
    }

    @Override
    protected void insertTopicStyle(AREditText editText, long id2, String emotion, String text) {
        this.insertTopic(editText, id2, emotion, text);
    }

    @Override
    protected void parseHide(AREditText editText) {
        Log.d("UBBConvertForEdit", "parseHideStyle");
    }
}
