/*
 * Forwards to Assertions, so a failed check here also throws an IllegalStateException.
 */
package talvatra;

/**
 * The view's name for Assertions.
 */
final class Assert {
    private Assert() {
    }

    static <T> T notNull(final T value) {
        return Assertions.assertNotNull(value);
    }

    static void check(final boolean condition) {
        Assertions.assertTrue(condition);
    }
}
