package com.valvatec.fos.model;

/**
 * A local album row with its selection state in the album grid's edit mode.
 */
public class LocalSelectAlbum {
    private LocalAlbum localAlbum;
    private boolean isSelected;

    public LocalAlbum getLocalAlbum() {
        return localAlbum;
    }

    public void setLocalAlbum(LocalAlbum localAlbum) {
        this.localAlbum = localAlbum;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
