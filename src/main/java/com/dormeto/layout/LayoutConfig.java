/*
 * Gathers the overlay's bubble, trash and popup views, their window layout params and the window
 * manager so position and visibility changes go through one object. Callers first change a params
 * field (setBubbleXY, moveTrash, setTrashSize, setTrashXY) and then push it to the screen with
 * updateBubble, updateTrash or updatePopup. The Builder collects every part. The constructor
 * derives the bubble's coordinate bounds and builds a PopupManager that shares the same context,
 * popup view, config and listener. Showing and hiding the popup switch its visibility and the
 * showingModal flag, and hiding is posted to the UI thread.
 */
package com.dormeto.layout;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

import com.dormeto.listener.DormeToListener;
import com.dormeto.model.Trip;
import com.dormeto.model.config.BubbleConfig;
import com.dormeto.model.config.PopupConfig;
import com.dormeto.utils.Logger;
import com.facebook.react.bridge.UiThreadUtil;

public class LayoutConfig {
    public View bubbleView;
    public View trashView;
    public WindowManager windowManager;
    public WindowManager.LayoutParams bubbleParams;
    public WindowManager.LayoutParams trashParams;
    /**
     * Largest x and y the bubble may take while staying fully inside the window. They are computed
     * once, when the object is built.
     */
    public int maxWidth;
    public int maxHeight;
    public View popupView;
    public WindowManager.LayoutParams popupParams;
    /**
     * Set by displayPopup and cleared only once the posted hidePopup task runs, so it can stay
     * true briefly after hidePopup returns.
     */
    public boolean showingModal = false;
    Context context;
    protected DormeToListener listener;
    public Point windowSize;
    private PopupManager popupManager;
    private PopupConfig popupConfig;
    private BubbleConfig bubbleConfig;

    private LayoutConfig(Builder builder) {
        this.bubbleView = builder.bubbleView;
        this.trashView = builder.trashView;
        this.popupView = builder.popupView;
        this.windowManager = builder.windowManager;
        this.bubbleParams = builder.bubbleParams;
        this.trashParams = builder.trashParams;
        this.popupParams = builder.popupParams;
        this.windowSize = builder.windowSize;

        // Window width 1080 and bubble width 150 give maxWidth 930. The build fails with a
        // NullPointerException if windowSize or bubbleParams was never set.
        this.maxWidth = windowSize.x - bubbleParams.width;
        this.maxHeight = windowSize.y - bubbleParams.height;

        this.context = builder.context;
        this.listener = builder.listener;
        this.popupConfig = builder.popupConfig;
        this.bubbleConfig = builder.bubbleConfig;
        // Must follow the assignments above, because it reads context, popupConfig, popupView and
        // listener from this object's fields.
        this.popupManager = new PopupManager.Builder()
                .context(context)
                .popupConfig(popupConfig)
                .popupView(popupView)
                .listener(listener)
                .build();
    }

    /**
     * Edits to bubbleParams are not shown on screen until this call.
     */
    public void updateBubble() {
        windowManager.updateViewLayout(bubbleView, bubbleParams);
    }

    public void updateTrash() {
        windowManager.updateViewLayout(trashView, trashParams);
    }

    public void updatePopup() {
        windowManager.updateViewLayout(popupView, popupParams);
    }

    /**
     * The float offsets are added to int fields, so the compound assignment drops the fraction: x
     * 100 plus 2.7 becomes 102.
     */
    public void moveTrash(float x, float y) {
        this.trashParams.x += x;
        this.trashParams.y += y;
    }

    public void setTrashSize(int width, int height) {
        this.trashParams.width = width;
        this.trashParams.height = height;
    }

    public void setTrashXY(int x, int y) {
        this.trashParams.x = x;
        this.trashParams.y = y;
    }

    /**
     * Clamps each coordinate to 0..max: -20 becomes 0, and 1000 with maxWidth 930 becomes 930.
     */
    public void setBubbleXY(int x, int y) {
        this.bubbleParams.x = fixCoordinate(x, maxWidth);
        this.bubbleParams.y = fixCoordinate(y, maxHeight);
    }

    /**
     * Unlike hidePopup, this runs on the caller's thread, so it must be called on the UI thread.
     */
    public void displayPopup() {
        this.popupView.setVisibility(View.VISIBLE);
        this.showingModal = true;
    }

    public void hidePopup() {
        // Posting to the UI thread lets any thread call this method, but the state changes happen
        // later, not before it returns.
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                popupView.setVisibility(View.GONE);
                popupManager.stopSound();
                showingModal = false;
                popupManager.cleanTrip();
            }
        });
    }

    /**
     * Hides the popup only when it currently shows the trip with this id. Any other id does
     * nothing.
     */
    public void removePopup(final int id){
        if(popupManager.isShowingTrip(id)){
            hidePopup();
        }
    }


    /**
     * Picks the side wall for the bubble's current x. Window 1080 and bubble width 150 give middle
     * 465, so x 500 returns 930 and x 400 returns 0.
     */
    public float getNearestXWall() {
        int middle = (windowSize.x - bubbleView.getWidth()) / 2;
        float nearestXWall;

        if (this.bubbleParams.x >= middle) {
            nearestXWall = windowSize.x - bubbleView.getWidth();
        } else {
            nearestXWall = 0;
        }

        return nearestXWall;
    }

    /**
     * Expects a View visibility constant such as VISIBLE or GONE.
     */
    public void showRemoveBubble(int visibility) {
        this.trashView.setVisibility(visibility);
    }

    /**
     * The manager fills in the popup content before the popup is made visible.
     */
    public void showPopup(Trip trip) {
        popupManager.showTripPopup(trip);
        displayPopup();
    }

    private int fixCoordinate(int value, int max) {
        if (value < 0) {
            return 0;
        } else if (value > max) {
            return max;
        }
        return value;
    }

    /**
     * Setters can be called in any order. All values are read only when build() runs the
     * constructor.
     */
    public static final class Builder {
        private View bubbleView;
        private View trashView;
        private View popupView;
        private WindowManager windowManager;
        private WindowManager.LayoutParams bubbleParams;
        private WindowManager.LayoutParams trashParams;
        private WindowManager.LayoutParams popupParams;
        private Point windowSize;
        private Context context;
        private DormeToListener listener;
        private PopupConfig popupConfig;
        private BubbleConfig bubbleConfig;

        public Builder() {
        }

        public LayoutConfig build() {
            return new LayoutConfig(this);
        }

        public Builder bubbleView(View val) {
            bubbleView = val;
            return this;
        }

        public Builder trashView(View val) {
            trashView = val;
            return this;
        }

        public Builder popupView(View val) {
            popupView = val;
            return this;
        }

        public Builder windowManager(WindowManager val) {
            windowManager = val;
            return this;
        }

        public Builder bubbleParams(WindowManager.LayoutParams val) {
            bubbleParams = val;
            return this;
        }

        public Builder trashParams(WindowManager.LayoutParams val) {
            trashParams = val;
            return this;
        }

        /**
         * Changes the passed params object in place. It picks the overlay window type for the API
         * level and ORs in flags, keeping the caller's flags. These flags show the popup over the
         * lock screen, turn the screen on and keep it on, allow layout beyond screen limits, and
         * keep key focus away from the popup.
         */
        public Builder popupParams(WindowManager.LayoutParams val) {
            popupParams = val;
            // TYPE_APPLICATION_OVERLAY exists only from Android O (API 26). Earlier versions use
            // TYPE_PHONE.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                popupParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                popupParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            }
            popupParams.flags |= WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
            popupParams.flags |= WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
            popupParams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
            popupParams.flags |= WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;
            popupParams.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            popupParams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
            popupParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            Logger.log("Setting popupParams. Type: " + popupParams.type + ", Flags: " + popupParams.flags);
            return this;
        }

        public Builder windowSize(Point val) {
            windowSize = val;
            return this;
        }

        public Builder context(Context val) {
            context = val;
            return this;
        }

        public Builder listener(DormeToListener val) {
            listener = val;
            return this;
        }

        public Builder popupConfig(PopupConfig val) {
            popupConfig = val;
            return this;
        }

        public Builder bubbleConfig(BubbleConfig val) {
            bubbleConfig = val;
            return this;
        }
    }
}
