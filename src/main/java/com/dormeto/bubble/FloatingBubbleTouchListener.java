/*
 * Callback interface with three no-argument notifications: tap, inside-trash, and remove.
 */
package com.dormeto.bubble;

public interface FloatingBubbleTouchListener {
    void onTap();

    void onInsideTrash();

    void onRemove();
}
