/*
 * Plain holder for one archive entry: where it is imported from, where it is exported to, an icon,
 * and a size kept in unSize. Each value is set and read through its own getter and setter, with no
 * checks.
 */
package com.norvinor.website.data.entity;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

public class ZipModel implements Serializable {
    private String ExportPath;
    private String ImportFilePath;
    private Drawable icon;
    private long unSize;

    public String getExportPath() {
        return this.ExportPath;
    }

    public Drawable getIcon() {
        return this.icon;
    }

    public String getImportFilePath() {
        return this.ImportFilePath;
    }

    public long getUnSize() {
        return this.unSize;
    }

    public void setExportPath(String exportPath) {
        this.ExportPath = exportPath;
    }

    public void setIcon(Drawable drawable) {
        this.icon = drawable;
    }

    public void setImportFilePath(String importFilePath) {
        this.ImportFilePath = importFilePath;
    }

    public void setUnSize(long unSize) {
        this.unSize = unSize;
    }
}
