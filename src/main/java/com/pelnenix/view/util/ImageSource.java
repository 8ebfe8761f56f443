package com.pelnenix.view.util;

/**
 * ImageSource names an image by its asset URL and, optionally, by the name of a drawable icon.
 */
public class ImageSource {
    private final String assetUrl;
    private final String iconName;

    private ImageSource(Builder builder) {
        assetUrl = builder.assetUrl;
        iconName = builder.iconName;
    }

    public String getAssetUrl() {
        return assetUrl;
    }

    public String getIconName() {
        return iconName;
    }

    public static class Builder {
        private String assetUrl;
        private String iconName;

        public Builder assetUrl(String assetUrl) {
            this.assetUrl = assetUrl;
            return this;
        }

        public Builder iconName(String iconName) {
            this.iconName = iconName;
            return this;
        }

        public ImageSource build() {
            return new ImageSource(this);
        }
    }
}
