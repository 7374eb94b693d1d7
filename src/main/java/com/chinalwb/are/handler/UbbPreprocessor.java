/*
 * Rewrites UBB square-bracket tags into HTML tags with regex replacements, turns line breaks into
 * <br/>, and finally restores escaped brackets and slashes. All work is done in the constructor;
 * getContent returns the result, and a null input gives an empty string. The boolean changes how
 * align blocks render and drops one leading <br/>.
 */
package com.chinalwb.are.handler;

/**
 * 富文本预处理
 */
public class UbbPreprocessor {

    private String content;

    public UbbPreprocessor(String content) {
        this(content, false);
    }

    public String getContent() {
        return content;
    }

    public UbbPreprocessor(String content,boolean isCircularAudioContent) {
        this.content=content;
        if(this.content==null){
            this.content="";
            return;
        }

        // Tags are rewritten before unescapeBracket runs, so escaped brackets in the text, such as
        // "&lltt;b&ggtt;", come back as a literal "[b]" and are not turned into tags.
        applyTagRules(isCircularAudioContent);
        if(isCircularAudioContent && this.content.startsWith("<br/>")){
            // 5 is the length of "<br/>", so exactly one leading break is removed.
            this.content=this.content.substring(5);
        }

        this.content = UbbUtils.unescapeBracket(this.content);
    }

    /**
     * Order matters where patterns overlap: list=(.*?) runs before list(.*?), so "[list=1]" opens
     * an <ol> while "[list]" opens a <ul>.
     */
    private void applyTagRules(boolean isCircularAudioContent) {
        content = UbbUtils.replaceBbTag(content,"app","<app>","</app>");
        content = UbbUtils.replaceBbTag(content,"album","<album>","</album>");
        content = UbbUtils.replaceBbTag(content,"Tag","<tag>","</tag>");
        content = UbbUtils.replaceBbTag(content,"tag","<tag>","</tag>");
        // In pair rules, $2 is the group inside the opening pattern: "[user=42]Tom[/user]" becomes
        // <user href="42">Tom</user>.
        content = UbbUtils.replaceBbTagPair(content,"user=(.*?)","user","<user href=\"$2\">","</user>");
        // Attribute text is copied raw, so "[topic id=5 emotion=x]" becomes <topic  id=5
        // emotion=x>, whose id and emotion attributes convertNode reads.
        content = UbbUtils.replaceBbTagPair(content,"topic(.*?)","topic","<topic $2>","</topic>");
        content = UbbUtils.replaceBbTagPair(content,"Topic(.*?)","Topic","<topic $2>","</topic>");
        content = UbbUtils.replaceBbTagPair(content,"storey(.*?)","storey","<storey $2>","</storey>");
        content = UbbUtils.replaceBbTagPair(content,"jump(.*?)","jump","<jump $2>","</jump>");
        content = UbbUtils.replaceBbTag(content,"u","<u>","</u>");
        content = UbbUtils.replaceBbTag(content,"i","<i>","</i>");
        content = UbbUtils.replaceBbTag(content,"li","<li>","</li>");
        content = UbbUtils.replaceBbTag(content,"list=(.*?)","<ol>","</ol>");
        content = UbbUtils.replaceBbTag(content,"list(.*?)","<ul>","</ul>");
        content = UbbUtils.replaceBbTag(content,"\\*","<li>","</li>");

        content = UbbUtils.replaceBbTag(content,"ol","<ol>","</ol>");
        content = UbbUtils.replaceBbTag(content,"ul","<ul>","</ul>");
        content = UbbUtils.replaceBbTag(content,"b","<b>","</b>");

        content = UbbUtils.replaceBbTag(content,"h1","<h1>","</h1>");
        content = UbbUtils.replaceBbTag(content,"h2","<h2>","</h2>");
        content = UbbUtils.replaceBbTag(content,"h3","<h3>","</h3>");
        content = UbbUtils.replaceBbTag(content,"h4","<h4>","</h4>");
        content = UbbUtils.replaceBbTag(content,"h5","<h5>","</h5>");
        content = UbbUtils.replaceBbTag(content,"h6","<h6>","</h6>");
        content = UbbUtils.replaceBbTag(content,"s","<s>","</s>");
        content = UbbUtils.replaceBbTagPair(content,"tr(.*?)","tr","<tr>","</tr>");
        content = UbbUtils.replaceBbTagPair(content,"td(.*?)","td","<td>","</td>");
        content = UbbUtils.replaceBbTagPair(content,"table(.*?)","table","<table>","</table>");
        if(isCircularAudioContent){
            content = UbbUtils.replaceBbTagPair(content,"align=(.*?)","align","<br/><span>","</span>");
        }else {
            // The align value becomes the p's attribute, so "[align=center]" gives <p
            // align="center">. The circular audio branch above uses a break and a plain span and
            // drops the value.
            content = UbbUtils.replaceBbTagPair(content,"align=(.*?)","align","<p align=\"$2\">","</p>");
        }

        content = UbbUtils.replaceBbTagPair(content,"url=(.*?)","url","<a href=\"$2\" target=_blank>","</a>");
        // The src attribute is left open, so "[img]pic.png[/img]" becomes <img width=90%;
        // height=auto; alt="" src=pic.png></img> and the text between the tags becomes the src
        // value.
        content = UbbUtils.replaceBbTagPair(content,"img","img","<img width=90%; height=auto; alt=\"\" src=","></img>");
        content = UbbUtils.replaceBbTagPair(content,"img=,(.+?)","img","<img width=90%; height=auto; alt=\"\" src=","></img>");
        content = UbbUtils.replaceBbTagPair(content,"size=(.+?)","size","<span style=\"font-size:$2;\">","</span>");
        content = UbbUtils.replaceBbTagPair(content,"font=(.+?)","font","<font face=\"$2\">","</font>");
        content = UbbUtils.replaceBbTagPair(content,"color=(.+?)","color","<font color=\"$2\">","</font>");
        content = UbbUtils.replaceBbTagPair(content,"email=(.+?)","email","<a href=\"mailto:$2\">","</a>");
        content = UbbUtils.replaceBbTagPair(content,"back=(.*?)","back","<span style=\"background-color:$2\">","</span>");

        // \\r?\\n runs first so that a CRLF pair yields one <br/>; the next pass converts any lone
        // \\r.
        content = content.replaceAll("\\r?\\n","<br/>");
        content = content.replaceAll("\\r","<br/>");
    }

}
