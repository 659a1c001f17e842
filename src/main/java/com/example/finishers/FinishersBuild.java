/*
 * Reports a debug build when the resource assets/finishers/debug.enabled is found through the
 * class loader, checked once at class load.
 */
package com.example.finishers;

public final class FinishersBuild {
    private static final boolean DEBUG_BUILD =
        FinishersBuild.class.getClassLoader().getResource("assets/finishers/debug.enabled") != null;

    private FinishersBuild() {
    }

    public static boolean isDebugBuild() {
        return DEBUG_BUILD;
    }
}
