/*
 * Holds one list row's icon and file name for FileListAdapter; both stay null after the
 * no-argument constructor until the setters are called.
 */
package jp.co.miralia.android.mgfileserverviewer_ver2;

import android.graphics.drawable.Drawable;

public class FileListItem {
    private Drawable mIcon = null;
    private String mFileName = null;

    public FileListItem() {
        // 特に処理なし
    }

    public FileListItem(Drawable icon, String filename) {
        mIcon = icon;
        mFileName = filename;
    }

    public void setIcon(Drawable icon) {
        mIcon = icon;
    }

    public void setFileName(String filename) {
        mFileName = filename;
    }

    public Drawable getIcon() {
        return mIcon;
    }

    public String getFileName() {
        return mFileName;
    }
}
