/*
 * Drives the bubble from touch events. ACTION_DOWN records the time, the raw finger position and
 * the bubble's position, and halts the animator. ACTION_MOVE places the bubble at its start plus
 * the finger's travel through LayoutConfig, shows the trash and reports entering it. ACTION_UP
 * hides the trash and picks one outcome. The per-gesture fields persist between events, so each
 * gesture's move and release maths are measured from its own ACTION_DOWN.
 */
package com.dormeto.bubble;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.dormeto.constants.Constants;
import com.dormeto.layout.LayoutConfig;
import com.dormeto.listener.DormeToListener;
import com.dormeto.model.config.BubbleConfig;

/**
 * Moves the bubble with the finger, shows the trash while dragging and tells the listener about
 * taps, hovering over the trash and releases on it.
 */
public class FloatingBubbleTouch implements View.OnTouchListener {

    private final DormeToListener listener;
    private final BubbleConfig bubbleConfig;
    private final FloatingBubbleAnimator animator;
    private final LayoutConfig layoutConfig;
    private final int trashIconSize;
    private final int bottomMargin;
    private final int touchSlop;

    private long touchStartTime;
    private float touchStartX;
    private float touchStartY;
    private int bubbleStartX;
    private int bubbleStartY;
    /**
     * Whether the last move left the bubble's centre over the trash; cleared on each ACTION_DOWN
     * so the first entry of a new drag is reported again.
     */
    private boolean insideTrash;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStartTime = System.currentTimeMillis();
                touchStartX = event.getRawX();
                touchStartY = event.getRawY();
                bubbleStartX = layoutConfig.bubbleParams.x;
                bubbleStartY = layoutConfig.bubbleParams.y;
                insideTrash = false;
                animator.stop();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Raw coordinates are screen-based, so they stay correct while the view moves
                // under the finger; e.g. bubble at (260, 205), finger down at (290, 235) and moved
                // to (80, 100) gives (50, 70).
                layoutConfig.setBubbleXY(
                        bubbleStartX + (int) (event.getRawX() - touchStartX),
                        bubbleStartY + (int) (event.getRawY() - touchStartY));
                layoutConfig.updateBubble();
                layoutConfig.showRemoveBubble(View.VISIBLE);

                // Reports only the step from outside to inside, so the listener hears once per
                // entry rather than on every move; leaving the trash is not reported.
                boolean wasInsideTrash = insideTrash;
                insideTrash = isBubbleInsideTrash();
                if (insideTrash && !wasInsideTrash) {
                    listener.onBubbleInsideTrash();
                }
                return true;
            case MotionEvent.ACTION_UP:
                layoutConfig.showRemoveBubble(View.GONE);

                // The checks run in order: a release over the trash removes, then a tap, then
                // backToInitialPosition wins over moveToWall, and with both off the bubble stays
                // where it was dropped.
                if (insideTrash) {
                    listener.onBubbleRemove();
                } else if (isTap(event)) {
                    listener.onBubbleTap();
                } else if (bubbleConfig.backToInitialPosition) {
                    animator.start(bubbleConfig.initialPositionX, bubbleConfig.initialPositionY);
                } else if (bubbleConfig.moveToWall) {
                    animator.moveToWall();
                }
                return true;
        }
        return false;
    }

    private boolean isTap(MotionEvent event) {
        // A tap needs all three: released sooner than TOUCH_CLICK_TIME after the down, and within
        // touchSlop of the down point on each axis.
        return System.currentTimeMillis() - touchStartTime < Constants.TOUCH_CLICK_TIME
                && Math.abs(event.getRawX() - touchStartX) <= touchSlop
                && Math.abs(event.getRawY() - touchStartY) <= touchSlop;
    }

    /**
     * The trash sits centred at the bottom of the window, above the bottom margin; the bubble is
     * inside when its centre is within the trash icon.
     */
    private boolean isBubbleInsideTrash() {
        // Both edges count as inside; with a 320 px wide window and a 60 px icon the trash spans x
        // = 130 to 190, so a bubble centre at x = 160 is over it.
        int trashLeft = (layoutConfig.windowSize.x - trashIconSize) / 2;
        int trashTop = layoutConfig.windowSize.y - trashIconSize - bottomMargin;
        int centerX = layoutConfig.bubbleParams.x + layoutConfig.bubbleParams.width / 2;
        int centerY = layoutConfig.bubbleParams.y + layoutConfig.bubbleParams.height / 2;

        return centerX >= trashLeft && centerX <= trashLeft + trashIconSize
                && centerY >= trashTop && centerY <= trashTop + trashIconSize;
    }

    private FloatingBubbleTouch(Builder builder) {
        this.listener = builder.listener;
        this.bubbleConfig = builder.bubbleConfig;
        this.animator = builder.animator;
        this.layoutConfig = builder.layoutConfig;
        this.trashIconSize = builder.trashIconSize;
        this.bottomMargin = builder.bottomMargin;
        // Reads the device's scaled touch slop, so Builder.context must be set before build().
        this.touchSlop = ViewConfiguration.get(builder.context).getScaledTouchSlop();
    }

    public static final class Builder {
        private DormeToListener listener;
        private BubbleConfig bubbleConfig;
        private Context context;
        private FloatingBubbleAnimator animator;
        private LayoutConfig layoutConfig;
        private int trashIconSize;
        private int bottomMargin;

        public Builder() {
        }

        public FloatingBubbleTouch build() {
            return new FloatingBubbleTouch(this);
        }

        public Builder listener(DormeToListener val) {
            listener = val;
            return this;
        }

        public Builder bubbleConfig(BubbleConfig val) {
            bubbleConfig = val;
            return this;
        }

        public Builder context(Context val) {
            context = val;
            return this;
        }

        public Builder animator(FloatingBubbleAnimator val) {
            animator = val;
            return this;
        }

        public Builder layoutConfig(LayoutConfig val) {
            layoutConfig = val;
            return this;
        }

        public Builder trashIconSize(int val) {
            trashIconSize = val;
            return this;
        }

        public Builder bottomMargin(int val) {
            bottomMargin = val;
            return this;
        }
    }
}
