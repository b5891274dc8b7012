/*
 * Digit-string codes for the start, remove and update bubble actions.
 */
package com.dormeto.utils;

public class BubbleActions {
    public final static String START = "0";
    public final static String REMOVE = "1";
    public final static String UPDATE = "2";
}
