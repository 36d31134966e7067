package com.renvifen.core.skins;

/**
 * The kinds of skin resources, as a manifest's "type" names them.
 */
public enum SkinResourceType {
    IMAGE(SkinResource.Image.class);

    private final Class<? extends SkinResource> clazz;

    SkinResourceType(Class<? extends SkinResource> clazz) {
        this.clazz = clazz;
    }

    public Class<? extends SkinResource> getClazz() {
        return clazz;
    }
}
