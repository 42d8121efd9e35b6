package com.fenretix.utils.staruct;

/** A rectangle as fractions (0..1) of the width and the height of what holds it. */
public final class RectRatio {
    private final float left;
    private final float top;
    private final float right;
    private final float bottom;

    public RectRatio(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public float getLeft() {
        return left;
    }

    public float getTop() {
        return top;
    }

    public float getRight() {
        return right;
    }

    public float getBottom() {
        return bottom;
    }
}
