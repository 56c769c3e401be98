/*
 * A StyledText whose constructor registers a background, a style and a paint listener. Backgrounds
 * come from the provider first, and otherwise from a map filled by setLineBackground. The style
 * listener turns the provider's non-empty ranges into bordered StyleRanges. The paint listener
 * fills the margin and draws labels, insertion bars, top and bottom borders and a guide column.
 * While the provider is null or disabled, only the map's backgrounds show; the label array sets
 * the margin width and is read back through getLineLabel.
 */
package talvatra;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.IntSupplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.LineBackgroundEvent;
import org.eclipse.swt.custom.LineStyleEvent;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.Nullable;

/**
 * A StyledText that paints what its LineColorProvider returns: line backgrounds, inline changes,
 * block borders, line labels in the left margin, and a vertical guide at the highlight column.
 */
class DiffStyledText extends StyledText {
    /**
     * Pixels left clear on each side of a label: margin = label width + 2 × 3.
     */
    private static final int LABEL_GAP = 3;
    /**
     * Keyed by line index; only setText clears it.
     */
    private final Map<Integer, Color> lineBackgrounds = new HashMap<>();
    private @Nullable LineColorProvider provider;
    /**
     * One entry a line, 0 for none.
     */
    private int[] lineLabels = new int[0];
    /**
     * Gives a column count; 0 or less draws no guide.
     */
    private IntSupplier highlightLine = () -> 0;

    DiffStyledText(final Composite parent, final int style) {
        super(parent, style);
        addLineBackgroundListener(this::handleLineBackground);
        addLineStyleListener(this::handleLineStyle);
        addPaintListener(this::paint);
    }

    void setLineColorProvider(final LineColorProvider provider) {
        this.provider = provider;
    }

    void setHighlightLineSupplier(final IntSupplier highlightLine) {
        this.highlightLine = highlightLine;
    }

    /**
     * Sets one label a line, 0 for none, and widens the left margin to fit the longest one.
     */
    void setLineLabels(final int[] labels) {
        lineLabels = labels;
        final GC gc = new GC(this);
        try {
            // Labels {1, 120, 0} measure "120"; an empty array measures "0", so the margin still
            // fits one digit.
            final String longest = String.valueOf(Arrays.stream(labels).max().orElse(0));
            setLeftMargin(gc.textExtent(longest).x + 2 * LABEL_GAP);
        }
        finally {
            gc.dispose();
        }
        redraw();
    }

    /**
     * Null for lines outside the array and for labels of 0 or less.
     */
    @Nullable Integer getLineLabel(final int line) {
        return line >= 0 && line < lineLabels.length && lineLabels[line] > 0 ? lineLabels[line] : null;
    }

    /**
     * StyledText ignores its own line backgrounds while a LineBackgroundListener is registered,
     * so they are kept here and handed out by the listener. Like StyledText, setText clears them.
     */
    @Override
    public void setLineBackground(final int startLine, final int lineCount, @Nullable final Color background) {
        // With a line count of 10, (8, 2) passes and (9, 2) raises ERROR_INVALID_ARGUMENT; a count
        // of 0 at startLine 10 also passes and changes nothing.
        if (startLine < 0 || startLine + lineCount > getLineCount()) {
            SWT.error(SWT.ERROR_INVALID_ARGUMENT);
        }
        for (int line = startLine; line < startLine + lineCount; line++) {
            // A null background removes the entry, so the line falls back to no colour.
            if (background != null) {
                lineBackgrounds.put(line, background);
            }
            else {
                lineBackgrounds.remove(line);
            }
        }
        redraw();
    }

    @Override
    public @Nullable Color getLineBackground(final int line) {
        return lineBackgrounds.get(line);
    }

    @Override
    public void setText(final String text) {
        lineBackgrounds.clear();
        super.setText(text);
    }

    private boolean isProviderEnabled() {
        return provider != null && provider.isEnabled();
    }

    // The provider's colour wins; without one the line keeps the colour set for it.
    private void handleLineBackground(final LineBackgroundEvent event) {
        final int line = getLineAtOffset(event.lineOffset);
        // A null from the provider falls back to the map rather than hiding it.
        final Color color = isProviderEnabled() ? provider.getLineBackground(line) : null;
        event.lineBackground = color != null ? color : lineBackgrounds.get(line);
    }

    private void handleLineStyle(final LineStyleEvent event) {
        if (!isProviderEnabled()) {
            return;
        }
        final List<StyleRange> styles = new ArrayList<>();
        for (final ColoredRange range : provider.getSegments(getLineAtOffset(event.lineOffset))) {
            // Empty ranges are skipped here; paint draws them as insertion bars.
            if (range.start() < range.end()) {
                // Line-relative columns become document offsets by adding event.lineOffset. A null
                // foreground keeps the normal text colour, and the range's fg becomes the border
                // colour.
                final StyleRange style = new StyleRange(event.lineOffset + range.start(), range.end() - range.start(), null, range.bg(), range.style());
                style.borderStyle = SWT.BORDER_SOLID;
                style.borderColor = range.fg();
                styles.add(style);
            }
        }
        event.styles = styles.toArray(StyleRange[]::new);
    }

    private void paint(final PaintEvent event) {
        if (!isProviderEnabled()) {
            return;
        }
        final GC gc = event.gc;
        final Rectangle area = getClientArea();
        final int margin = getLeftMargin();
        gc.setBackground(provider.getBaseBackground());
        gc.fillRectangle(0, 0, margin, area.height);
        // Only visible lines are painted, so cost does not grow with the document.
        final LineRange lines = ViewportUtil.getVisibleLines(this);
        for (int line = lines.getStart(); line < lines.getEnd(); line++) {
            final int y = getLinePixel(line);
            // A line at pixel 40 whose next line starts at 57 is 17 pixels high.
            final int height = getLinePixel(line + 1) - y;
            final String label = provider.getLineText(this, line, true);
            if (label != null) {
                gc.setForeground(provider.getBaseForeground());
                // Right-aligned: the label ends LABEL_GAP pixels before the text starts.
                gc.drawString(label, margin - LABEL_GAP - gc.textExtent(label).x, y, true);
            }
            // An empty range marks an insertion point: a 3-pixel bar at its offset.
            for (final ColoredRange range : provider.getSegments(line)) {
                if (range.start() == range.end()) {
                    final int x = getLocationAtOffset(getOffsetAtLine(line) + range.start()).x;
                    // Bars scrolled left into the margin are skipped.
                    if (x >= margin) {
                        gc.setBackground(range.bg());
                        // The fill covers x−1 to x+1, and the outline of width 2 frames the same
                        // three pixels.
                        gc.fillRectangle(x - 1, y, 3, height);
                        gc.setForeground(range.fg());
                        gc.drawRectangle(x - 1, y, 2, height - 1);
                    }
                }
            }
            drawBorder(gc, provider.getStartColor(line, false), provider.getStartColor(line, true), y, margin, area.width);
            // The bottom border lies on the line's last pixel row, y + height − 1.
            drawBorder(gc, provider.getEndColor(line, false), provider.getEndColor(line, true), y + height - 1, margin, area.width);
        }
        final int column = highlightLine.getAsInt();
        if (column > 0) {
            // Column 80 at an average width of 7.2 pixels gives 576 pixels past the margin, less
            // the horizontal scroll.
            final int x = margin + (int) Math.round(column * gc.getFontMetrics().getAverageCharacterWidth()) - getHorizontalPixel();
            gc.setForeground(provider.getBaseForeground());
            gc.drawLine(x, 0, x, area.height);
        }
    }

    // Draws a horizontal line, over the margin in the left colour and over the text in the right.
    private static void drawBorder(final GC gc, @Nullable final Color left, @Nullable final Color right, final int y, final int margin, final int width) {
        // A null colour leaves that part of the border undrawn.
        if (left != null) {
            gc.setForeground(left);
            gc.drawLine(0, y, margin - 1, y);
        }
        if (right != null) {
            gc.setForeground(right);
            gc.drawLine(margin, y, width, y);
        }
    }
}
