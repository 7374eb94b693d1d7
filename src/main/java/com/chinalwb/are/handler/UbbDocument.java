/*
 * Runs UBB through UbbPreprocessor, parses the resulting HTML with Jsoup and keeps the body, from
 * which the plain text and the image source list are taken. The plain text is the body's text with
 * the contents of app and album elements removed; those elements hold "id_title" strings. All work
 * happens in the constructor, and the getters return stored results.
 */
package com.chinalwb.are.handler;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * 将UBB转换成文档对象
 */
public class UbbDocument {

    private String html;
    /**
     * Holds the parsed body element, not the whole Document. When it is null, the plain text and
     * the image list are both empty.
     */
    private Element document;
    private Context context;
    private String plainText;

    public UbbDocument(Context context, String ubb) {
        this(context, ubb, false);
    }
    public Element getDocument() {
        return document;
    }

    /**
     * Builds a new list on every call, one src per img element in document order; an img without
     * src adds "".
     */
    public List<String> getImageUrls(){
        List<String> images = new ArrayList<>();
        if(document==null){
            return images;
        }
        ArrayList<Element> imgElements = document.getElementsByTag("img");
        if(imgElements==null || imgElements.size()==0){
            return images;
        }
        for(Element imgElt : imgElements){
            String src = imgElt.attr("src");
            images.add(src);
        }
        return images;
    }

    public String getPlainText() {
        return plainText;
    }

    public String getHtml() {
        return html;
    }

    /**
     * isCircularAudioContent only changes preprocessing: align blocks become a break plus a plain
     * span, and one leading break is dropped.
     */
    public UbbDocument(Context context, String ubb, boolean isCircularAudioContent) {
        this.context = context;
        UbbPreprocessor ubbPreprocessor = new UbbPreprocessor(ubb, isCircularAudioContent);
        this.html = ubbPreprocessor.getContent();
        Document doc= Jsoup.parse(this.html);
        Element body=doc.body();
        this.document = body;
        if(body==null){
            this.plainText="";
            return;
        }
        String text=body.text();
        this.plainText = text;
        ArrayList<Element> apps = body.getElementsByTag("app");
        if(apps!=null && apps.size()>0){
            for(int i=0;i<apps.size();i++){
                Element appEle = apps.get(i);
                if(appEle==null){
                    continue;
                }
                // String.replace removes every occurrence of the text. For example, body text "hi
                // 12_game" with app text "12_game" leaves "hi ", and the same text elsewhere in
                // the body is removed as well.
                plainText = plainText.replace(appEle.text(),"");
            }
        }
        ArrayList<Element> albums = body.getElementsByTag("album");
        if(albums!=null && albums.size()>0){
            for(int i=0;i<albums.size();i++){
                Element albumEle = albums.get(i);
                if(albumEle==null){
                    continue;
                }
                plainText = plainText.replace(albumEle.text(),"");
            }
        }
    }

}
