package com.dormeto.bubble;

/**
 * Class that implements FloatingBubbleTouchListener with default empty implementations.
 * Useful if developer only wants to listen to a few events.
 */
public class DefaultFloatingBubbleTouchListener implements FloatingBubbleTouchListener {
    @Override
    public void onRemove() { }

    @Override
    public void onTap() { }

    /**
     * Does nothing, so subclasses override only the events they need.
     */
    @Override
    public void onInsideTrash() {}
}
