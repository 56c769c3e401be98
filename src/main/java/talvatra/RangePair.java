package talvatra;

/**
 * The left and right line ranges of a move.
 */
final class RangePair {
    private final LineRange left;
    private final LineRange right;

    RangePair(final LineRange left, final LineRange right) {
        this.left = left;
        this.right = right;
    }

    LineRange getLeft() {
        return this.left;
    }

    LineRange getRight() {
        return this.right;
    }
}
