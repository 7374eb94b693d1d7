/*
 * Stores the title with newlines removed and the 专题： prefix added; getSubjectTitle strips the
 * first prefix again for markup.
 */
package com.chinalwb.are.model;

public class SubjectItem extends AtItem {
    public SubjectItem(long id, String title) {
        super(id, "专题：" + title.replace("\n", ""));
    }

    public String getSubjectTitle(){
        return getTitle().replaceFirst("专题：","");
    }
}
