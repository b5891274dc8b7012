package com.dormeto.model;

/**
 * Maps a percentage (0 left/top, 50 the middle, 100 right/bottom) into the bounds of the window.
 */
public class Position {
    private final int width;
    private final int height;

    public Position(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * The x coordinate at the given percentage of the width bound.
     */
    public int definePositionByWindow(int horizontalPercentage) {
        // Integer division truncates. With a width of 260, 100 gives 260 and 33 gives 85 (8580 /
        // 100).
        return width * horizontalPercentage / 100;
    }

    /**
     * The y coordinate at the given percentage of the height bound.
     */
    public int defineVerticalPositionByWindow(int verticalPercentage) {
        // With a height of 410, 50 gives 205. Values outside 0 to 100 are not clamped.
        return height * verticalPercentage / 100;
    }
}
