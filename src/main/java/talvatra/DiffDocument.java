package talvatra;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * The rows of one side as a DiffTextView shows them; a row is one line of the StyledText.
 */
interface DiffDocument {
    String getText();

    /**
     * The number of lines of getText() as StyledText counts them.
     */
    int getLineCount();

    @Nullable TextToken[] getTokens(int line);

    /**
     * The InlineChanges of a row, or null when it has none.
     */
    @Nullable List getInnerChanges(int line);

    @Nullable DiffBlock findBlock(int line, BlockPosition position);

    /**
     * The line of the file that a row shows, or -1 for a row that shows none.
     */
    int getLine(int row);
}
