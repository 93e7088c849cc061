package com.valvatec.fos.home.adpter;

/**
 * Holder of a PalletGLAdapter cell; tag keeps the cell's palette colours.
 */
public class GlPalletHoldView {
    public int[] tag;
}
