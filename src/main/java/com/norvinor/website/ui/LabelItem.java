/*
 * Holds a display label, a paired value and a selection flag, all set and read through plain
 * accessors.
 */
package com.norvinor.website.ui;

public class LabelItem {
    private  boolean selected = false;

    public LabelItem() {
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    private String label;
    private String value;

    public String getValue() {
        return value;
    }

    public boolean isSelected() {
        return selected;
    }

    @Override
    public String toString() {
        // Views that render items through toString show the label; it is null when built with the
        // no-argument constructor.
        return label;
    }

    public String getLabel() {
        return label;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public LabelItem(String label, String value){
        this.label  = label;
        this.value  = value;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
