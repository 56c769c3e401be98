package talvatra;

/**
 * Helpers for ranges.
 */
final class RangeUtil {
    private RangeUtil() {
    }

    /**
     * True when min <= value <= max.
     */
    static boolean isInRange(final long min, final long value, final long max) {
        return min <= value && value <= max;
    }
}
