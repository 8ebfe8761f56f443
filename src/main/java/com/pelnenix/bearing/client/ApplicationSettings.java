package com.pelnenix.bearing.client;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * ApplicationSettings holds the names of the features enabled for this app.
 */
public class ApplicationSettings {
    private static Set<String> enabledFeatures = new HashSet<String>();

    public static void setEnabledFeatures(String... features) {
        enabledFeatures = new HashSet<String>(Arrays.asList(features));
    }

    public static boolean isFeatureEnabled(String feature) {
        return enabledFeatures.contains(feature);
    }
}
