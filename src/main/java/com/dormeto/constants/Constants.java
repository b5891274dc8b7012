/*
 * Holds two shared static values: a float trash alpha and an int click time.
 */
package com.dormeto.constants;

public class Constants {

    public static final float TRASH_BUBBLE_ALPHA = 1.0f;
    public static final int TOUCH_CLICK_TIME = 250;
}
