/*
 * Serializable popup settings. Each color getter parses its stored color string into a packed
 * color int on every call, and the photo base address is joined to a file name.
 */
package com.dormeto.model.config;

import android.graphics.Color;

import java.io.Serializable;

public class PopupConfig implements Serializable {
    public String primaryColor;
    public String backgroundColor;
    public String textColor;
    public String buttonTextColor;
    public String sound;
    public String urlUserPhoto;
    public boolean showOnlyInBackground;

    /**
     * Color.parseColor throws IllegalArgumentException for a string it cannot parse, so each color
     * field must hold a form such as #RRGGBB.
     */
    public int getBackgroundColor() {
        return Color.parseColor(this.backgroundColor);
    }

    public int getButtonTextColor() {
        return Color.parseColor(this.buttonTextColor);
    }

    public int getPrimaryColor() {
        return Color.parseColor(this.primaryColor);
    }

    public int getTextColor() {
        return Color.parseColor(this.textColor);
    }

    /**
     * A slash is added only when the base lacks one, so base img and name a.png give img/a.png. A
     * null base or a null name gives an empty string.
     */
    public String getUrlUserPhoto(String photoName) {
        if (this.urlUserPhoto == null || photoName == null) return "";
        return this.urlUserPhoto.endsWith("/") ? this.urlUserPhoto + photoName : this.urlUserPhoto + "/" + photoName;
    }
}
