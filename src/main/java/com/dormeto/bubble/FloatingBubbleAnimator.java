package com.dormeto.bubble;

import android.os.Handler;
import android.os.Looper;

import com.dormeto.layout.LayoutConfig;

/**
 * A runnable that animates the movement of the floating bubble.
 */
public class FloatingBubbleAnimator implements Runnable {

    private long startingTime;

    private float destinationX;
    private float destinationY;

    private Handler handler = new Handler(Looper.getMainLooper());

    protected LayoutConfig layoutConfig;

    /**
     * layoutConfig is taken from the builder unchecked. Calling start() without it set fails as
     * soon as a frame runs.
     */
    private FloatingBubbleAnimator(Builder builder) {
        this.layoutConfig = builder.layoutConfig;
    }

    /**
     * Starts animating the movement of the bubble.
     * @param destX The x coordinate of the final position.
     * @param destY The y coordinate of the final position.
     */
    public void start(float destX, float destY) {
        this.destinationX = destX;
        this.destinationY = destY;
        // Timing restarts on every call, so a new start() gives the move a fresh 400 ms from the
        // bubble's current position.
        startingTime = System.currentTimeMillis();
        // Frames run on the main looper because they change window layout params.
        handler.post(this);
    }

    /**
     * Moves the bubble towards the nearest side of the screen.
     * If bubble was in the left side, moves to left of screen.
     * If bubble was in the right side, moves to right of screen.
     */
    public void moveToWall() {
        // Only x changes; the bubble keeps its current y and slides horizontally to whichever wall
        // getNearestXWall reports.
        start(layoutConfig.getNearestXWall(), layoutConfig.bubbleParams.y);
    }

    /**
     * Used to move the bubble by a given distance.
     * @param deltaX how much to move the bubble's X coordinate.
     * @param deltaY how much to move the bubble's Y coordinate.
     */
    private void move(float deltaX, float deltaY) {
        layoutConfig.bubbleParams.x += deltaX;
        layoutConfig.bubbleParams.y += deltaY;
        layoutConfig.updateBubble();
    }

    /**
     * Method used by handler and updates the bubble's position.
     */
    @Override
    public void run() {
        // The views can be torn down while a frame is still queued. Bailing out here stops a
        // queued frame from touching a removed bubble.
        if (layoutConfig.bubbleView == null || layoutConfig.bubbleParams == null) {
            return;
        }

        final long now = System.currentTimeMillis();
        final long duration = now - startingTime;
        // The fraction grows with elapsed time and is capped at 1 after 400 ms. For example, at
        // 100 ms it is 0.25, so a remaining gap of 200 px moves 50 px in that frame.
        final float durationAsPercentageOf100 = Math.min(1, (duration /400f ));
        // Each frame covers a share of the distance still left, not of the original distance. The
        // bubble therefore eases in, and lands exactly on the destination once the fraction
        // reaches 1.
        float deltaX = (destinationX - layoutConfig.bubbleParams.x) * durationAsPercentageOf100;
        float deltaY = (destinationY - layoutConfig.bubbleParams.y) * durationAsPercentageOf100;

        move(deltaX, deltaY);

        // Keeps re-posting until the 400 ms window has passed. The final frame, with fraction 1,
        // closes the remaining gap and ends the loop.
        if (durationAsPercentageOf100 < 1) {
            handler.post(this);
        }
    }

    /**
     * Drops any queued frame, freezing the bubble wherever the last frame left it.
     */
    public void stop() {
        handler.removeCallbacks(this);
    }

    /**
     * Builder for the animator.
     */
    public static final class Builder {

        private LayoutConfig layoutConfig;

        public Builder() {}

        public FloatingBubbleAnimator build() {
            return new FloatingBubbleAnimator(this);
        }

        public Builder layoutConfig (LayoutConfig layoutConfig) {
            this.layoutConfig = layoutConfig;
            return this;
        }
    }
}
