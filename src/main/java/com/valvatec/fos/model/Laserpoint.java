package com.valvatec.fos.model;

/**
 * The device's laser pointer: type (0 off, 1 red, 2 green, 3 blue) and position in camera pixels.
 * Sent and received as JSON (Gson) under set_laserpointer_position.
 */
public class Laserpoint {
    private int type;
    private int laserPointX;
    private int laserPointY;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getLaserPointX() {
        return laserPointX;
    }

    public void setLaserPointX(int laserPointX) {
        this.laserPointX = laserPointX;
    }

    public int getLaserPointY() {
        return laserPointY;
    }

    public void setLaserPointY(int laserPointY) {
        this.laserPointY = laserPointY;
    }
}
