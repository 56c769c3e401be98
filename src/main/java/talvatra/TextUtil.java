/*
 * Turns any value into its shown text with toString, passing null through unchanged.
 */
package talvatra;

import org.jetbrains.annotations.Nullable;

/**
 * Helpers for shown text.
 */
final class TextUtil {
    private TextUtil() {
    }

    static @Nullable String toText(@Nullable final Object value) {
        return value != null ? value.toString() : null;
    }
}
