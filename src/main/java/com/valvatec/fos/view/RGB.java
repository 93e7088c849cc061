package com.valvatec.fos.view;

/**
 * A colour as red, green and blue, 0..255 each.
 */
public class RGB {
    public int red;
    public int green;
    public int blue;

    public RGB(int red, int green, int blue) {
        this.red = red;
        this.green = green;
        this.blue = blue;
    }
}
