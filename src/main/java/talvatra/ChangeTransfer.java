package talvatra;

import org.jetbrains.annotations.Nullable;

/**
 * Taking a moved segment's lines over from one side to the other.
 */
final class ChangeTransfer {
    private final Side side;
    private final RangePair ranges;

    private ChangeTransfer(final Side side, final RangePair ranges) {
        this.side = side;
        this.ranges = ranges;
    }

    /**
     * Null unless the segment is modified (moved).
     */
    static @Nullable ChangeTransfer of(final Side side, final DiffSegment segment) {
        return segment.isModified() ? new ChangeTransfer(side, Assert.notNull(segment.getRanges())) : null;
    }

    RangePair getRanges() {
        return ranges;
    }

    /**
     * True when the other side's range starts above this side's.
     */
    boolean isUpward() {
        final LineRange own = side.isLeft() ? ranges.getLeft() : ranges.getRight();
        final LineRange other = side.isLeft() ? ranges.getRight() : ranges.getLeft();
        return other.getStart() < own.getStart();
    }
}
