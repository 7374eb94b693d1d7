/*
 * Turns UBB markup into content for a view. load2 preprocesses and parses the text into a
 * UbbDocument, keeps its plain text and image sources, clears the view, then walks the parsed body
 * node by node. Element leaves are routed by their own name, and text by its parent's name, to one
 * protected insert step each, together with ids parsed from attributes and a bold flag inherited
 * from an enclosing b. By default each insert step forwards to an empty on* hook. A subclass
 * renders either by overriding hooks or by overriding insert steps with the AREditText helpers at
 * the bottom, which append at the editor's end, so calls follow document order.
 */
package com.chinalwb.are.handler;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.chinalwb.are.AREditText;
import com.chinalwb.are.insert.JumpButton;
import com.chinalwb.are.insert.LinkButton;
import com.chinalwb.are.insert.TagButton;
import com.chinalwb.are.insert.TopicButton;
import com.chinalwb.are.insert.TopicCommentHandler;
import com.chinalwb.are.insert.UserTagHandler;
import com.chinalwb.are.model.JumpItem;
import com.chinalwb.are.model.LinkItem;
import com.chinalwb.are.model.TagItem;
import com.chinalwb.are.model.TopicCommentItem;
import com.chinalwb.are.model.TopicItem;
import com.chinalwb.are.model.UserItem;
import com.chinalwb.are.span.AreBoldSpan;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;

/**
 * Generic over the view type, so insert steps and hooks receive the concrete view a subclass works
 * with.
 */
public abstract class AbstractUbbConverter<T extends View> {

    public T view;
    protected Context context;

    private String ubbText;
    /**
     * Plain text of the last loaded document; null until load2 runs.
     */
    protected String text;

    /**
     * Image src values of the last load in document order; load2 replaces a null with an empty
     * list.
     */
    protected List<String> imageUrls;

    /**
     * Reads the Context from the view before storing it, so a null view fails here with a
     * NullPointerException.
     */
    public AbstractUbbConverter(T view) {
        context = view.getContext();
        this.view = view;
    }

    /**
     * Each call rebuilds the state from scratch: text and image list are replaced and the view is
     * emptied before the walk, so a second load does not add to the first one's content.
     */
    public void load2(String ubbText) {

        this.ubbText = ubbText;
        UbbDocument ubbDocument=new UbbDocument(context,ubbText);
        text = ubbDocument.getPlainText();
        imageUrls = ubbDocument.getImageUrls();
        if(imageUrls==null){
            imageUrls = new ArrayList<>();
        }
        // Only ViewGroups and AREditText are cleared; a view of any other type is left as it is
        // before the walk starts.
        if (view instanceof ViewGroup) {
            ((ViewGroup)view).removeAllViews();
        }else if(view instanceof AREditText){
            ((AREditText)view).setHint("");
            ((AREditText)view).setText("");
        }
        // The walk starts at the body's first node: the empty body itself is no text to show.
        Element body = ubbDocument.getDocument();
        // A missing or childless body passes null, which convertElement treats as nothing to do.
        convertElement(body == null || body.childNodeSize() == 0 ? null : body.childNode(0), false);
    }

    /**
     * Returns the field itself as set by the last load2 call, or null before the first one.
     */
    public List<String> getImageUrls() {
        return imageUrls;
    }

    /**
     * Appends value at the editor's end with a StyleSpan(NORMAL) over it, then drops any
     * AreBoldSpan reported in the appended range. A null editor makes this a no-op.
     */
    protected void insertPlainText(AREditText editText, String value){
        if(editText==null){
            return;
        }
        Log.d("UBBConvert", "insertTextStyle:value="+value);
        SpannableStringBuilder ssb=new SpannableStringBuilder();
        ssb.append(value);
        ssb.setSpan(new StyleSpan(Typeface.NORMAL), 0, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The old end is read before replace, so [edtEnd, editable.length()) afterwards is exactly
        // the appended text; for example 5 characters plus "abc" gives the range 5 to 8.
        int edtEnd = editText.length();
        Editable editable = editText.getEditableText();
        editable.replace(edtEnd,edtEnd,ssb);
        removeBoldSpans(editable,edtEnd,editable.length());
        Log.d("UBBConvert", "insertTextStyleEnd:editStart="+edtEnd);
    }

    /**
     * Each AreBoldSpan that getSpans reports for [start, end) is removed whole, not trimmed, so
     * its bold also disappears outside the range.
     */
    protected void removeBoldSpans(Editable editable,int start,int end){
        AreBoldSpan[] spans = editable.getSpans(start,end,AreBoldSpan.class);
        if(spans.length>0){
            for(AreBoldSpan span : spans){
                editable.removeSpan(span);
            }
        }
    }

    /**
     * Depth-first walk: first child, then next sibling. Bold starts at a "b" element and passes
     * only to its children; siblings keep the bold state their parent passed in.
     */
    private void convertElement(Node element, boolean inBlod) {
        // Null marks the end of a sibling chain, or an empty body passed from load2.
        if(element==null){
            return;
        }
        // Saved before inBlod can turn true below, so the next sibling gets the flag this node
        // received, not the one it passes to its children.
        boolean siblingBlod = inBlod;
        String eleName=element.nodeName();
        int childCount = element.childNodeSize();
        // Nodes with children only route the walk; output comes from leaves (text, img, br,
        // childless p) through convertNode.
        if(childCount>0){
            // 进入<b>标签后子节点按粗体处理
            if(!inBlod){
                // Example: in <b>x<i>y</i></b>z, x is bold and passes true to its sibling i, so y
                // is bold too, while z gets the false that b itself received.
                inBlod="b".equals(eleName);
            }

            // 有子标签
            if("p".equals(eleName)){
                // 新段落，插入一个换行
                String childEleName = "";
                // The first child's name is handed to insertBreak; if reading it throws, the name
                // stays "".
                try {
                    childEleName=element.childNode(0).nodeName();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                insertBreak(view, childEleName);
            }
            // Only the first child is visited here; the other children are reached one by one
            // through the sibling step at the end of each call.
            convertElement(element.childNode(0), inBlod);
        }else{
            convertNode(element, inBlod);
        }
        Node siblingElement=element.nextSibling();
        if(siblingElement != null){
            convertElement(siblingElement, siblingBlod);
        }
    }

    /**
     * Receives only nodes with no children. Element leaves are matched by their own name, and text
     * by the element that holds it. Names are compared in lower case, which is how Jsoup reports
     * parsed HTML tag names.
     */
    private void convertNode(Node node, boolean inBlod) {
        String nodeName=node.nodeName();
        if("img".equals(nodeName)){
            // Jsoup's attr returns "" for a missing attribute, so an img without src passes an
            // empty value.
            insertImage(view,node.attr("src"));
        }else if("hide".equals(nodeName)){
            parseHide(view);
        }else if("br".equals(nodeName)){
            String childEleName="";
            if(node.childNodeSize()>0){
                try {
                    childEleName=node.childNode(0).nodeName();
                } catch (Exception e) {
                }
            }
            insertBreak(view, childEleName);
        }else if("p".equals(nodeName)){
            String childEleName="";
            if(node.childNodeSize()>0){
                try {
                    childEleName=node.childNode(0).nodeName();
                } catch (Exception e) {
                }
            }
            insertBreak(view, childEleName);
        }else {
            Node parentElement = node.parent();
            String parentEleName=parentElement.nodeName();
            // toString gives the node's HTML form, with entities such as &lt; or &nbsp;, which
            // unescapeHtml turns back into characters. trim makes a whitespace-only node an empty
            // string, and that string is still inserted below.
            String text = node.toString().trim();
            Log.d("UBB","text="+text);
            text = UbbUtils.unescapeHtml(text);
            if("tag".equals(parentEleName)){
                insertTagStyle(view,text);
            }else if("topic".equals(parentEleName)){
                String id = parentElement.attr("id");
                String emotion = parentElement.attr("emotion");

                try {
                    // If id is missing or not a number, parseLong throws and the whole topic is
                    // dropped, text included.
                    insertTopicStyle(view, Long.parseLong(id.trim()), emotion, text);
                } catch (Exception e) {
                }
            }else if("storey".equals(parentEleName)){
                String id = parentElement.attr("id");
                String number = parentElement.attr("number");
                // Unlike topics, an unparsable id or number falls back to 0 and the floor is still
                // inserted.
                long id2 = 0;
                try {
                    id2 = Long.parseLong(id.trim());
                } catch (Exception e) {
                }
                long number2 = 0;
                try {
                    number2 = Long.parseLong(number.trim());
                } catch (Exception e) {
                }
                insertStorey(view, id2, number2, text);
            }else if("jump".equals(parentEleName)){
                String id = parentElement.attr("id");
                String jumpType = parentElement.attr("jumptype");
                // Same fallback as storey: an unparsable id or jumptype becomes 0, and the jump is
                // inserted anyway.
                long id2 = 0;
                try {
                    id2 = Long.parseLong(id.trim());
                } catch (Exception e) {
                }
                long jumpType2 = 0;
                try {
                    jumpType2= Long.parseLong(jumpType.trim());
                } catch (Exception e) {
                }
                insertJumpStyle(view,jumpType2,id2,text);
            }else if("user".equals(parentEleName) || "a".equals(parentEleName)){

                String href = parentElement.attr("href");
                // User text needs a numeric href, and a bad one drops the text. Links instead pass
                // any href string on unchanged.
                if("user".equals(parentEleName)){
                    try {
                        insertUserStyle(view, Long.parseLong(href.trim()), text);
                    } catch (Exception e) {
                    }
                }else{
                    insertLinkStyle(view,text,href);
                }
            }else if("app".equals(parentEleName) || "album".equals(parentEleName)){
                try {
                    // text : id_title
                    String[] data = text.split("_");
                    // Text has the form "id_title": "12_my_game" splits into [12, my, game],
                    // giving id 12 and title "mygame", because the parts are joined without
                    // underscores. Fewer than two parts inserts nothing, and a non-numeric id is
                    // caught and printed.
                    if(data.length>=2){
                        StringBuilder sb=new StringBuilder();
                        for(int i=1;i<data.length;i++){
                            sb.append(data[i]);
                        }
                        long id2 = Long.parseLong(data[0].trim());
                        if("album".equals(parentEleName)){
                            insertAlbum(view,id2,sb.toString());
                        }else{
                            insertApp(view,id2,sb.toString());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else{
                // Any other parent, such as b, i, p or font, yields plain or bold text according
                // to the flag from the walk.
                if(inBlod){
                    insertBoldStyle(view,text);
                }else{
                    insertPlainStyle(view,text);
                }
            }
        }
    }

    /**
     * Body text minus the contents of app and album elements, as computed by UbbDocument; null
     * before load2.
     */
    public String getText() {
        return text;
    }

    /**
     * Converts the UBB text into the view. Views rendered from the on* callbacks below (a
     * RichTextView's span builder) override this to start from a fresh text.
     */
    public void load(String ubbText) {
        load2(ubbText);
    }

    // Each insert step below hands its node to the matching on* callback (albums, apps and topics
    // to onJumpTag, as links of AppJumper's types 6, 1 and 34; images and hidden blocks have none,
    // so they add nothing); converters that write straight into their view (the editor's)
    // override the insert steps instead.

    protected void insertImage(T editText, String value) {
    }

    protected void insertPlainStyle(T editText, String value) {
        onStyledTag(editText, value);
    }

    protected void insertTagStyle(T editText, String value) {
        onTagLink(editText, value);
    }

    protected void insertBoldStyle(T editText, String value) {
        onBoldTag(editText, value);
    }

    /**
     * childEleName is the first child's name for a p with children, and "" for br and childless p.
     */
    protected void insertBreak(T editText, String childEleName) {
        onTextTag(editText, childEleName);
    }

    protected void insertUserStyle(T editText, long id2, String text) {
        onUserLink(editText, id2, text);
    }

    /**
     * The link text is passed as titleText and the href as titleClass.
     */
    protected void insertLinkStyle(T editText, String text, String href) {
        onPairTag(editText, text, href);
    }

    protected void insertAlbum(T editText, long id2, String text) {
        onJumpTag(editText, id2, 6, text);
    }

    protected void insertApp(T editText, long id2, String text) {
        onJumpTag(editText, id2, 1, text);
    }

    /**
     * The storey number is passed on as floorNumber; both numbers may be 0 when their attributes
     * did not parse.
     */
    protected void insertStorey(T editText, long id2, long number2, String text) {
        onTopicComment(editText, id2, number2, text);
    }

    protected void insertJumpStyle(T editText, long jumpType2, long id2, String text) {
        onJumpTag(editText, id2, jumpType2, text);
    }

    protected void insertTopicStyle(T editText, long id2, String emotion, String text) {
        onJumpTag(editText, id2, 34, text);
    }

    protected void parseHide(T editText) {
    }

    /**
     * Hooks have empty bodies, so content routed to a hook a subclass does not override is
     * dropped.
     */
    protected void onUserTag(T param, long userId, String userName) {
    }

    protected void onTagBody(T param, String tagBody) {
    }

    protected void onTagLink(T param, String tagBody) {
    }

    protected void onBoldTag(T param, String tagBody) {
    }

    protected void onStyledTag(T param, String text) {
    }

    protected void onTextTag(T param, String tagBody) {
    }

    protected void onUserLink(T param, long userId, String tag) {
    }

    protected void onUserTagBody(T param, long userId, String userName) {
    }

    protected void onUserTagWithName(T param, long userId, String titleText, String titleClass) {
    }

    protected void onPairTag(T param, String titleText, String titleClass) {
    }

    protected void onLineBreak(T param) {
    }

    /**
     * For jump elements, jumpType and jumpId are the parsed attributes, or 0 when parsing failed.
     */
    protected void onJumpTag(T param, long jumpId, long jumpType, String tagBody) {
    }

    protected void onTopicComment(T param, long topicId, long floorNumber, String tagBody) {
    }

    /**
     * Does nothing on an empty editor, so breaks before any content (a leading p or br) add no
     * blank lines. Otherwise it appends a single "\n" at the end.
     */
    protected void insertLineBreak(AREditText editText) {
        if(editText==null || editText.length()==0){
            return;
        }
        Log.d("UBBConvert", "insertBreakLineStyle");
        Editable editable = editText.getEditableText();
        int edtEnd = editText.length();
        SpannableStringBuilder ssb=new SpannableStringBuilder();
        ssb.append("\n");
        editable.replace(edtEnd,edtEnd,ssb);
    }

    /**
     * Wraps title and url in a LinkItem and lets a LinkButton on this editor insert it.
     */
    protected void insertLink(AREditText editText, String title, String url) {
        Log.d("UBBConvert", "insertLinkStyle:title="+title);
        LinkItem linkItem=new LinkItem(title, url);
        LinkButton linkHandler = new LinkButton(editText);
        linkHandler.insertLink(linkItem, true);
    }

    /**
     * Tags taken from UBB carry only their text; the id passed here is always 0L.
     */
    protected void insertTag(AREditText editText, String value) {
        if(editText==null){
            return;
        }
        Log.d("UBBConvert", "insertTagStyle:tag="+value);
        TagItem item = new TagItem(0L,value);
        TagButton tagHandler = new TagButton(editText);
        tagHandler.insertTag(item, true);
    }

    protected void insertUser(AREditText editText, long userId, String nickName) {
        if(editText==null){
            return;
        }
        Log.d("UBBConvert", "insertUserStyle:nickName="+nickName);
        UserItem userItem = new UserItem(userId, nickName);
        UserTagHandler editUserTagHandler = new UserTagHandler(editText);
        editUserTagHandler.insertUserTag(userItem, true);
    }

    /**
     * The log label reads nickName, but it prints the emotion in brackets followed by the topic
     * text.
     */
    protected void insertTopic(AREditText editText, long topicId, String emotion, String topicContent) {
        if(editText==null){
            return;
        }
        Log.d("UBBConvert", "insertUserStyle:nickName=【"+emotion+"】"+topicContent);
        TopicItem topicItem = new TopicItem(topicId, emotion, topicContent);
        TopicButton topicTagHandler = new TopicButton(editText);
        topicTagHandler.insertTopic(topicItem,true);
    }

    /**
     * Appends like insertPlainText, then covers the new range with one AreBoldSpan.
     * SPAN_EXCLUSIVE_EXCLUSIVE keeps text appended later from growing into it.
     */
    protected void insertBoldText(AREditText editText, String value){
        if(editText==null){
            return;
        }
        Log.d("UBBConvert", "insertTextBoldStyle:value="+value);
        SpannableStringBuilder ssb=new SpannableStringBuilder();
        ssb.append(value);
        ssb.setSpan(new StyleSpan(Typeface.NORMAL), 0, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        int edtEnd = editText.length();
        Editable editable = editText.getEditableText();
        editable.replace(edtEnd,edtEnd,ssb);
        editable.setSpan(new AreBoldSpan(), edtEnd, editable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        Log.d("UBBConvert", "insertTextBoldStyleEnd:editStart="+edtEnd);
    }

    /**
     * Callers pass jumpType before id, matching the (jumpType, id, text) order used to build
     * JumpItem.
     */
    protected void insertJump(AREditText editText, long jumpType, long id, String text) {
        if(editText==null){
            return;
        }
        JumpItem jumpItem=new JumpItem(jumpType, id, text);
        JumpButton jumpTagHandler=new JumpButton(editText);
        jumpTagHandler.insertJump(jumpItem,true);
    }

    /**
     * Builds a TopicCommentItem from the storey id, floor number and text, then lets a
     * TopicCommentHandler on this editor insert it.
     */
    protected void insertTopicComment(AREditText editText, long id, long number2, String text) {
        if(editText==null){
            return;
        }
        TopicCommentItem topicCommentItem = new TopicCommentItem(id, number2, text);
        TopicCommentHandler topicCommentHandler = new TopicCommentHandler(editText);
        topicCommentHandler.insertTopicComment(topicCommentItem, true);
    }
}
