/*
 * Lists car usage types, each holding an integer mode returned by getMode.
 */
package com.galrizo.fourservice.tools;

public enum CarUsageType {
    DEFAULT(0), BYDAY(0), BYMONTH(2), BYTIME(3);
    private int mode;

    private CarUsageType(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }
}
