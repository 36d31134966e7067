package com.renvifen.core.skins;

/**
 * A colour of a skin manifest, as an ARGB value.
 */
public class Color {
    private final int argb;

    public Color(int argb) {
        this.argb = argb;
    }
}
