package com.valvatec.fos.fosinterface;

/**
 * Implemented by the album screens that host the album fragments.
 */
public interface AlbumListen {
    /**
     * Whether any entry is selected in edit mode.
     */
    void selectListen(boolean isSelected);

    /**
     * Whether the list is being scrolled (the host shows the counts meanwhile), with the number of
     * images and videos it holds.
     */
    void recycleViewScoll(boolean isScoll, int imagecount, int videocount);
}
