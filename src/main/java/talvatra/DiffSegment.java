package talvatra;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * A part of a block's rows on one side, [getStartLine, getEndLine). A modified segment is a
 * moved one.
 */
interface DiffSegment {
    int getStartLine();

    int getEndLine();

    boolean isModified();

    /**
     * The InlineChanges of a row, or null when the segment has none for it.
     */
    @Nullable List getInnerChanges(int line);

    /**
     * The left and right line ranges of the move, null for a segment that is not moved.
     */
    @Nullable RangePair getRanges();
}
