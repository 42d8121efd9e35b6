package com.fenretix.sdk.wepay.utlis;

/** The shade over what lies below a see-through screen: P0 none. */
public enum ShadowColor {
    P0(0x00000000);

    private final int color;

    ShadowColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }
}
