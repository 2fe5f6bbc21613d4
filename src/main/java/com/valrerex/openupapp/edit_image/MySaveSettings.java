package com.valrerex.openupapp.edit_image;

/**
 * How MyPhotoEditor saves: whether the added images and texts are cleared from the editor after
 * saving, and whether transparent parts stay transparent (otherwise they are saved white).
 */
public class MySaveSettings {

    private final boolean isClearViewsEnabled;
    private final boolean isTransparencyEnabled;

    private MySaveSettings(Builder builder) {
        this.isClearViewsEnabled = builder.isClearViewsEnabled;
        this.isTransparencyEnabled = builder.isTransparencyEnabled;
    }

    boolean isClearViewsEnabled() {
        return isClearViewsEnabled;
    }

    boolean isTransparencyEnabled() {
        return isTransparencyEnabled;
    }

    public static class Builder {

        private boolean isClearViewsEnabled = true;
        private boolean isTransparencyEnabled = true;

        public Builder setClearViewsEnabled(boolean clearViewsEnabled) {
            isClearViewsEnabled = clearViewsEnabled;
            return this;
        }

        public Builder setTransparencyEnabled(boolean transparencyEnabled) {
            isTransparencyEnabled = transparencyEnabled;
            return this;
        }

        public MySaveSettings build() {
            return new MySaveSettings(this);
        }
    }
}
