// Stand-in for xUtils 2's IOUtils (com.lidroid.xutils.util), written for this app: closing streams without throwing.
package com.lidroid.xutils.util;

import java.io.Closeable;

public final class IOUtils {

    private IOUtils() {
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Throwable ignored) {
                // Closing is best effort.
            }
        }
    }
}
