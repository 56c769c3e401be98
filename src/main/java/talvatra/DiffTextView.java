package talvatra;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.Nullable;

/**
 * One side of a diff: shows a DiffDocument, colours its changed rows and numbers its changes.
 */
class DiffTextView extends DiffTextViewBase {
    final Side side;
    @Nullable DiffDocument model;
    private final DiffLineColors lineColors;
    // The change index of each row, -1 for rows in no changed block.
    private int[] diffIndexes = new int[0];
    private int activeLine = -1;

    DiffTextView(final Composite parent, final DiffColors colors, final ViewSettings settings, final Side side) {
        super(parent, colors, settings);
        this.side = side;
        this.lineColors = new DiffLineColors(this);
        textView.setLineColorProvider(lineColors);
        textView.setHighlightLineSupplier(this::getHighlightLine);
    }

    void setDocument(final DiffDocument document) {
        model = document;
        // Computed before the text is set, so a caret move during setText sees the new indexes.
        diffIndexes = computeDiffIndexes(document);
        setModel(document);
        final int lineCount = textView.getLineCount();
        final int[] labels = new int[lineCount];
        for (int row = 0; row < lineCount; row++) {
            labels[row] = document.getLine(row) + 1;
            textView.setLineBackground(row, 1, getLineColor(row));
        }
        textView.setLineLabels(labels);
    }

    @Override
    protected void setActiveLine(final int line) {
        activeLine = line;
        textView.redraw();
    }

    @Override
    protected @Nullable Color getLineColor(final int line) {
        if (model == null) {
            return null;
        }
        final DiffBlock block = model.findBlock(line, BlockPosition.at);
        return block != null ? lineColors.resolveChangeColor(block) : null;
    }

    @Override
    protected int getDiffIndex(final int line) {
        return line >= 0 && line < diffIndexes.length ? diffIndexes[line] : -1;
    }

    @Override
    protected boolean isChangeLine(final int line) {
        return getDiffIndex(line) >= 0;
    }

    /**
     * Numbers the changed blocks in row order. An empty-range block placed before a row counts
     * too, so both sides number the same changes alike; a row gets the number of its own block.
     */
    private static int[] computeDiffIndexes(final DiffDocument document) {
        final int[] indexes = new int[document.getLineCount()];
        int count = 0;
        DiffBlock last = null;
        for (int row = 0; row < indexes.length; row++) {
            final DiffBlock before = document.findBlock(row, BlockPosition.before);
            if (before != null && before != last) {
                last = before;
                count++;
            }
            final DiffBlock at = document.findBlock(row, BlockPosition.at);
            if (at != null && at != last) {
                last = at;
                count++;
            }
            indexes[row] = at != null ? count - 1 : -1;
        }
        return indexes;
    }
}
