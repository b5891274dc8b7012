package com.dormeto;

import android.content.Intent;

import com.dormeto.bubble.FloatingBubbleService;
import com.dormeto.model.Config;

/**
 * The bubble service the module starts: its config comes in the intent.
 */
public class DormeToService extends FloatingBubbleService {
    public static final String EXTRA_CONFIG = "config";

    private Config config;

    @Override
    protected boolean onGetIntent(Intent intent) {
        // The key and the type must match what DormeToModule puts in the intent.
        config = (Config) intent.getSerializableExtra(EXTRA_CONFIG);
        // False when the intent carries no config. getConfig then returns null.
        return config != null;
    }

    @Override
    protected Config getConfig() {
        return config;
    }
}
