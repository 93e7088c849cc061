package com.valvatec.fos.model;

/**
 * A local album row with the browser page it is shown on, handed to the address lookup and back.
 */
public class LocalPostionAlbum {
    private LocalAlbum localAlbum;
    private int postion;

    public LocalPostionAlbum(LocalAlbum localAlbum, int postion) {
        this.localAlbum = localAlbum;
        this.postion = postion;
    }

    public LocalAlbum getLocalAlbum() {
        return localAlbum;
    }

    public int getPostion() {
        return postion;
    }
}
