package com.lorvavik.requestidlibrary;

/**
 * Wrapper class for accessing the resources of this library.
 */
public final class R {

    private R() {
        // Non-instantiable.
    }

    public static final class string {
        private string() {
        }

        public static final int app_name = 2131689517;
    }
}
