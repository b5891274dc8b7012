/*
 * Starts the bubble through Host, reads back the windows Robolectric's window manager holds for
 * the service, and prints each one's label, visibility, position and size from its layout params.
 * It then stops the bubble from the JavaScript side and prints how many windows remain, which
 * shows whether stopping removed them.
 */
package com.dormeto.example;

import android.view.View;
import android.view.WindowManager;

import com.dormeto.DormeToService;
import com.dormeto.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;


/**
 * Starts the bubble as a React Native app would and prints what is on the screen. Run it with
 * mvn test -Dtest=BubbleExample (see the README).
 */
@RunWith(RobolectricTestRunner.class)
public class BubbleExample {
    @Test
    public void showBubble() {
        Host host = new Host();
        DormeToService service = host.startBubble(Host.config());

        ShadowWindowManagerImpl windowManager = Shadow.extract(service.getSystemService(WindowManager.class));
        System.out.println("module: " + host.module.getName());
        for (View view : windowManager.getViews()) {
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) view.getLayoutParams();
            System.out.println(name(view) + ": " + (view.getVisibility() == View.VISIBLE ? "shown" : "hidden")
                    + " at (" + params.x + ", " + params.y + "), size " + params.width + " x " + params.height);
        }
        host.stopBubble();
        System.out.println("after stopBubble: " + windowManager.getViews().size() + " views");
    }

    /**
     * Labels a window by the view ids it contains; a window holding neither the bubble nor the
     * popup background is reported as the trash.
     */
    private static String name(View view) {
        if (view.findViewById(R.id.bubble_background) != null) return "bubble";
        if (view.findViewById(R.id.popup_background) != null) return "popup";
        return "trash";
    }
}
