/*
 * Stand-in for the desugar runtime's ThrowableExtension, which Android's build tools inject into the
 * app at build time (not an app dependency). Only the one method the app calls.
 */
package com.google.devtools.build.android.desugar.runtime;

public final class ThrowableExtension {
    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }
}
