package com.pelnenix.util;

/**
 * Compile-time switches for debug logging.
 */
public class DebugConstants {
    public static final boolean DEBUG_SCHEDULE = false;
}
