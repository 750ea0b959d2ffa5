// Stand-in for the chat SDK (io.smooch), which no registry serves: only what this app calls.
package io.smooch.core.utils;

import java.util.Objects;

public final class StringUtils {
    private StringUtils() {}

    public static boolean isEqual(String a, String b) {
        return Objects.equals(a, b);
    }

    public static boolean isNotNullAndEqual(String a, String b) {
        return a != null && a.equals(b);
    }
}
