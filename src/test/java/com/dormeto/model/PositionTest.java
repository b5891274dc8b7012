/*
 * Checks that a bubble's percentage position is scaled against the width on the horizontal axis
 * and against the height on the vertical axis.
 */
package com.dormeto.model;

import static org.junit.Assert.assertEquals;

import com.dormeto.model.config.BubbleConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PositionTest {
    @Test
    public void percentagesMapIntoTheirOwnAxisBounds() {
        BubbleConfig bubble = new BubbleConfig();
        bubble.horizontalPosition = 25;
        bubble.verticalPosition = 75;

        bubble.setInitialCoordinates(200, 400);

        // 25% of width 200 gives 50 and 75% of height 400 gives 300; with the axes swapped the
        // results would be 100 and 150.
        assertEquals(50, bubble.initialPositionX);
        assertEquals(300, bubble.initialPositionY);
        // 0% maps to the start of the horizontal range and 100% maps to the full height of 400.
        assertEquals(0, new Position(200, 400).definePositionByWindow(0));
        assertEquals(400, new Position(200, 400).defineVerticalPositionByWindow(100));
    }
}
