/*
 * A static list helper.
 */
package talvatra;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Helpers for collections.
 */
final class CollectionUtil {
    private CollectionUtil() {
    }

    /**
     * Gives null for a null or empty list; a list whose first element is null also gives null, and
     * the caller cannot tell these cases apart.
     */
    static <T> @Nullable T firstOrNull(@Nullable final List<T> list) {
        return list == null || list.isEmpty() ? null : list.get(0);
    }
}
