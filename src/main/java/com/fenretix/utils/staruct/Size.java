/*
 * An immutable integer width and height, such as the one AndroidX.getScreenSize returns.
 */
package com.fenretix.utils.staruct;

/** A width and a height. */
public final class Size {
    private final int width;
    private final int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
