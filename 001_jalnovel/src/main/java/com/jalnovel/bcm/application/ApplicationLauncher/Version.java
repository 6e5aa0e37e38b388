package com.jalnovel.bcm.application.ApplicationLauncher;

// handles comparisons or returns the version together with a human readable version

public class Version implements com.jalnovel.bcm.maintenance.Version {
    // compare the versions; positive when "to" is the higher one
    public int compare(String from, String to) {
        // Versions are compared as floats, so "1.07" and "1.070" are equal.
        Float _from = new Float(from);
        Float _to = new Float(to);
        return Float.compare(_to, _from);
    }

    public static String version() {
        return "1.07";
    }

    public static String visible_version() {
        return "1.07";
    }
}
