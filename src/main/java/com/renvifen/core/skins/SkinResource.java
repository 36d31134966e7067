package com.renvifen.core.skins;

/**
 * A resource named in a skin manifest; its "type" picks the subclass.
 */
public abstract class SkinResource {
    private SkinResourceType type;

    /**
     * An image file of the archive.
     */
    public static class Image extends SkinResource {
        private String path;
    }
}
