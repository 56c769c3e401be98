package talvatra;

/**
 * A changed column range [getStart, getEnd) in a row; an empty range marks an insertion point.
 */
interface InlineChange {
    int getStart();

    int getEnd();

    BlockType getKind();

    /**
     * The SWT font style of the range.
     */
    int getStyle();
}
