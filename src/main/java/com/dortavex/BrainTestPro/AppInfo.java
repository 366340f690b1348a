package com.dortavex.BrainTestPro;

/**
 * The MIDlet's descriptor values, read once by BrainTestPro's constructor.
 */
public final class AppInfo {

    public static String versionText;
    public static String vendorName;
    public static String appName;
    public static String smidText;
    public static String statsProperty;
    public static String iofProperty;
    public static int    smidNumber;

    private AppInfo() {
    }
}
