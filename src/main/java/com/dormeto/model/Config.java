/*
 * Serializable settings holder with location interval, user and driver ids, and connection, popup
 * and bubble sub-configs, all as public mutable fields.
 */
package com.dormeto.model;

import com.dormeto.model.config.BubbleConfig;
import com.dormeto.model.config.ConnectionConfig;
import com.dormeto.model.config.PopupConfig;

import java.io.Serializable;

public class Config implements Serializable {
    public int locationInterval;
    public String userId;
    public String driverId;
    public ConnectionConfig connection;
    public PopupConfig popup;
    public BubbleConfig bubble;
}
