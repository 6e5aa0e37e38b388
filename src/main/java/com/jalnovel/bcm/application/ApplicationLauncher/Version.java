package com.jalnovel.bcm.application.ApplicationLauncher;

// handles comparisons or returns the version together with a human readable version

public class Version implements com.jalnovel.bcm.maintenance.Version {

    /**
     * compare version of this package with target version
     * 
     * @param sourceVersion
     *            the version of this package
     * @param targetVersion
     *            the version to be compared with
     * 
     * @return the value <tt>0</tt> if <tt>sourceVersion</tt> is numerically
     *         equal to <tt>targetVersion</tt>; a negative value if
     *         <tt>sourceVersion</tt> is greater than <tt>targetVersion</tt>;
     *         and a positive value if <tt>sourceVersion</tt> is less than
     *         <tt>targetVersion</tt>.
     * 
     *         if the version is in wrong format, a NumberFormatException will
     *         be thrown
     */
    public int compare(String sourceVersion,
            String targetVersion)
    {
        // Versions parse as decimal numbers, so "1.10" equals "1.1", "1.07" equals "1.070", and
        // "1.9" counts as greater than "1.10".
        Float source = new Float(sourceVersion);
        Float target = new Float(targetVersion);
        // Arguments are swapped so a greater source yields a negative result, as documented; for
        // example, source "1.07" against target "1.10" returns positive.
        return Float.compare(target, source);
    }

    /**
     * The internal version
     * 
     * @return Version String
     */
    public static String version() {
        return "1.07";
    }

    /**
     * The user visible version
     * 
     * @return Version String
     */
    public static String visible_version() {
        return "1.07";
    }
}
