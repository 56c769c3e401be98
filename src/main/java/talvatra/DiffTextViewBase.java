/*
 * Base for one pane of a side-by-side diff: it owns a read-only styled text widget and keeps its
 * caret line, focus state and line backgrounds in step. SWT events go to handleEvent, which tracks
 * the caret line, repaints the old and new caret-line backgrounds, notifies the line-change and
 * caret-move listeners, and shows the caret only on selections or change lines. Subclasses supply
 * per-line colors, change indices and the active-line hook. Static helpers build ChangeArrow
 * renderers for diff segments, classify blocks and pick line colors for other classes such as
 * DiffLineColors. scrollToLine moves the caret and viewport to a line, and a stored preference
 * decides how it scrolls horizontally.
 */
package talvatra;

import com.syntevo.q.core.prop.IntProperty;

import java.util.List;
import java.util.function.IntConsumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ST;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Caret;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

abstract class DiffTextViewBase {
    /**
     * Read on each scrollToLine call that has no column: 0 leaves horizontal scrolling alone, 2
     * with inline segments scrolls to the first one, and any other positive case scrolls back to
     * the left edge.
     */
    private static final IntProperty scrollHorizontallyOption;
    /**
     * Arrow direction for renderers without actions and for transfers whose ranges are non-empty
     * on either side; set to NORTH_EAST in the static block.
     */
    static final ArrowDirection defaultDirection;
    protected final DiffColors colors;
    protected final DiffStyledText textView;
    private final Caret caret;
    private final LineTracker lineTracker;
    /**
     * Line kept for subclasses through getHighlightLine; setting it repaints the whole view.
     */
    private int highlightLine;
    /**
     * Line the caret was on at the last CaretMoved event; starts at 0 and is only updated in
     * handleEvent.
     */
    private int caretLine;
    private CaretMoveListener caretListener;
    private ChangeSource changeSource;
    private Runnable focusGainedAction;
    private IntConsumer lineChangeListener;
    /**
     * True while the view holds focus, except during setText, where it is forced to false so caret
     * events from replacing the text neither repaint line backgrounds nor change the active line.
     */
    private boolean focusActive;

    public static @Nullable ChangeArrow createRendererForChange(@NotNull final DiffColors colors, @Nullable final ChangeApplier helper, @NotNull final Side side, @NotNull final DiffSegment segment) {
        if (colors == null) {
            throwNullError(0);
        }
        if (side == null) {
            throwNullError(1);
        }
        if (segment == null) {
            throwNullError(2);
        }
        final ChangeTransfer direction = ChangeTransfer.of(side, segment);
        if (direction == null) {
            return null;
        }
        final RangePair ranges = Assert.notNull(segment.getRanges());
        if (helper == null) {
            return hasDifference(ranges) ? createRendererForRange(colors, segment.getStartLine(), segment.getEndLine() - 1) : null;
        }
        return createRendererFor(colors, direction, createApplyAction(helper, direction), createRunAction(helper, direction), helper.isAutomatic(direction), segment.getStartLine(), segment.getEndLine() - 1);
    }

    /**
     * A modified intraline segment provides its own inner changes for the line; otherwise the
     * document-wide inner changes are used. May return null, which callers treat as no ranges.
     */
    public static @Nullable List getLineSegments(@NotNull final DiffDocument model, @Nullable final DiffSegment intraline, final int line) {
        if (model == null) {
            throwNullError(3);
        }
        List segments;
        if (intraline != null && intraline.isModified()) {
            segments = intraline.getInnerChanges(line);
        }
        else {
            segments = model.getInnerChanges(line);
        }
        return segments;
    }

    /**
     * Modified intraline segments get the inner-change color; other segments fall back to the
     * given block color.
     */
    public static @NotNull Color pickLineColor(@NotNull final DiffColors colors, @NotNull final DiffSegment intraline, @NotNull final Color defaultChangeColor) {
        if (colors == null) {
            throwNullError(4);
        }
        if (intraline == null) {
            throwNullError(5);
        }
        if (defaultChangeColor == null) {
            throwNullError(6);
        }
        Color color = intraline.isModified() ? colors.getInnerChangeColor() : defaultChangeColor;
        if (color == null) {
            throwNullError(7);
        }
        return color;
    }

    /**
     * True when at least one side of the pair is non-empty; both sides empty means no visible
     * difference.
     */
    static boolean hasDifference(@NotNull final RangePair ranges) {
        if (ranges == null) {
            throwNullError(8);
        }
        return !ranges.getLeft().isEmpty() || !ranges.getRight().isEmpty();
    }

    static @NotNull ChangeArrow createRendererForRange(@NotNull final DiffColors colors, final int fromLine, final int toLine) {
        if (colors == null) {
            throwNullError(9);
        }
        return createRenderer(colors, DiffTextViewBase.defaultDirection, null, null, false, fromLine, toLine);
    }

    static @NotNull BlockType classifyChange(@NotNull final DiffBlock change) {
        if (change == null) {
            throwNullError(10);
        }
        final BlockType type = change.getType();
        if ((type == BlockType.added && isContiguousChain(change.getSegments(Side.RIGHT), change.getStartLine(Side.RIGHT), change.getEndLine(Side.RIGHT)))
                || (type == BlockType.removed && isContiguousChain(change.getSegments(Side.LEFT), change.getStartLine(Side.LEFT), change.getEndLine(Side.LEFT)))) {
            final BlockType modified = BlockType.modified;
            if (modified == null) {
                throwNullError(11);
            }
            return modified;
        }
        if (type == null) {
            throwNullError(12);
        }
        return type;
    }

    static @NotNull Runnable createApplyAction(@NotNull final ChangeApplier helper, @NotNull final ChangeTransfer direction) {
        if (helper == null) {
            throwNullError(13);
        }
        if (direction == null) {
            throwNullError(14);
        }
        return new ApplyChangeAction(helper, direction);
    }

    static @NotNull Runnable createRunAction(@NotNull final ChangeApplier helper, @NotNull final ChangeTransfer direction) {
        if (helper == null) {
            throwNullError(15);
        }
        if (direction == null) {
            throwNullError(16);
        }
        final Runnable runnable = () -> helper.applyAlternative(direction);
        if (runnable == null) {
            throwNullError(17);
        }
        return runnable;
    }

    /**
     * The arrow is half the shorter side tall and a third of it wide, at least 8 by 6 pixels, but
     * never larger than the area. Example: a 30 by 20 area gives minSize 20, height min(20,
     * max(8,10)) = 10 and width min(30, max(6,6)) = 6; a 4 by 4 area gives 4 by 4.
     */
    static @NotNull ArrowSize computeArrowSize(@NotNull final Rectangle area) {
        if (area == null) {
            throwNullError(18);
        }
        final int minSize = Math.min(area.width, area.height);
        final int height = Math.min(area.height, Math.max(8, minSize / 2));
        final int width = Math.min(area.width, Math.max(6, minSize / 3));
        return new ArrowSize(width, height);
    }

    static @NotNull ChangeArrow createRendererFor(@NotNull final DiffColors colors, @NotNull final ChangeTransfer direction, @NotNull final Runnable apply, @Nullable final Runnable run, final boolean automatic, final int fromLine,
            final int toLine) {
        if (colors == null) {
            throwNullError(19);
        }
        if (direction == null) {
            throwNullError(20);
        }
        if (apply == null) {
            throwNullError(21);
        }
        return createRenderer(colors, getArrowDirection(direction), apply, run, automatic, fromLine, toLine);
    }

    /**
     * Transfers whose ranges differ on either side use the NORTH_EAST default; only transfers with
     * both ranges empty point UP or DOWN, chosen by isUpward.
     */
    static @NotNull ArrowDirection getArrowDirection(@NotNull final ChangeTransfer direction) {
        if (direction == null) {
            throwNullError(22);
        }
        if (hasDifference(direction.getRanges())) {
            final ArrowDirection defaultDirection = DiffTextViewBase.defaultDirection;
            if (defaultDirection == null) {
                throwNullError(23);
            }
            return defaultDirection;
        }
        final ArrowDirection arrowDirection = direction.isUpward() ? ArrowDirection.UP : ArrowDirection.DOWN;
        if (arrowDirection == null) {
            throwNullError(24);
        }
        return arrowDirection;
    }

    /**
     * The caret is taken from the widget right after creation so updateCaretVisibility can put
     * this same caret back after hiding it with null.
     */
    protected DiffTextViewBase(final Composite parent, final DiffColors colors, final ViewSettings settings) {
        this.colors = colors;
        this.textView = new DiffStyledText(parent, SWT.V_SCROLL | SWT.H_SCROLL | SWT.READ_ONLY);
        WidgetNames.setName("own", this.textView);
        this.applyBackground(false);
        this.caret = this.textView.getCaret();
        StyledTextSupport.install(this.textView);
        // Each horizontal scroll repaints the whole visible client area.
        this.textView.getHorizontalBar().addListener(SWT.Selection, e -> {
            final Rectangle clientArea = this.textView.getClientArea();
            this.textView.redraw(0, 0, clientArea.width, clientArea.height, false);
        });
        TextContextMenu.install(this.textView);
        ViewSettingsBinding.bind(this.textView, settings);
        this.lineTracker = new LineTracker(this.textView);
        // The supplier reads changeSource on each call, so a source set later with setChangeSource
        // still takes effect.
        ChangeSourceSupport.install(this.textView, () -> this.changeSource);
        final Listener listener = e -> this.handleEvent(e);
        this.textView.addListener(ST.CaretMoved, listener);
        this.textView.addListener(SWT.Resize, listener);
        this.textView.addListener(SWT.FocusIn, listener);
        this.textView.addListener(SWT.FocusOut, listener);
        this.textView.addListener(SWT.Dispose, listener);
        // A second resize listener, which repaints only when the width grows; see
        // ResizeRedrawListener.
        this.textView.addListener(SWT.Resize, new ResizeRedrawListener(this));
    }

    public final StyledText getTextView() {
        return this.textView;
    }

    public boolean hasFocus() {
        return this.textView.isFocusControl();
    }

    /**
     * Called with the caret line while focused and with -1 when focus is lost.
     */
    protected abstract void setActiveLine(final int line);

    /**
     * Background restored to a line that stops being the caret line, and used for the caret line
     * while unfocused.
     */
    protected abstract @Nullable Color getLineColor(final int line);

    /**
     * A negative result suppresses the caretMoved notification for that line.
     */
    protected abstract int getDiffIndex(final int line);

    /**
     * The caret is shown on a line only if this returns true or text is selected.
     */
    protected abstract boolean isChangeLine(final int line);

    public final void setTabWidth(final int width) {
        this.textView.setTabs(width);
    }

    public void setFont(@Nullable final Font font) {
        this.textView.setFont(font);
        // The caret takes the font the widget reports after the change, which keeps the caret in
        // step with the text.
        this.caret.setFont(this.textView.getFont());
    }

    protected final int getHighlightLine() {
        return this.highlightLine;
    }

    public final void setHighlightLine(final int line) {
        this.highlightLine = line;
        this.textView.redraw();
    }

    /**
     * The focused state uses the alternate background; the constructor starts with the normal one.
     */
    protected final void applyBackground(final boolean focused) {
        this.textView.setBackground(focused ? this.colors.getAlternateBackground() : this.colors.getBackground());
    }

    public final void applySettings(final TextViewOptions settings) {
        this.setTabWidth(settings.getTabWidth());
        this.setHighlightLine(settings.getHighlightLine());
    }

    public void addRedrawAction(final Runnable action) {
        this.lineTracker.addListener(action);
    }

    public boolean isLineMarked(final int line) {
        return this.lineTracker.isMarked(line);
    }

    public void setChangeSource(final ChangeSource changeSource) {
        this.changeSource = changeSource;
    }

    public void setCaretMoveListener(final CaretMoveListener listener) {
        this.caretListener = listener;
    }

    /**
     * Token colors for one line, computed with the given tab width and scheme; the model must have
     * tokens for that line, or Assert.notNull fails.
     */
    protected final @NotNull Color[] getSegmentColors(final int line, final int tabWidth, final ColorScheme colors, final DiffDocument model) {
        final Color[] result = TokenColorizer.computeColors(Assert.notNull(model.getTokens(line)), tabWidth, colors);
        if (result == null) {
            throwNullError(25);
        }
        return result;
    }

    public void setFocusGainedAction(final Runnable action) {
        this.focusGainedAction = action;
    }

    public void setLineChangeListener(final IntConsumer listener) {
        this.lineChangeListener = listener;
    }

    public int getClampedCaretLine() {
        final LineRange range = ViewportUtil.getVisibleLines(this.textView);
        if (range.getStart() == range.getEnd()) {
            return range.getStart();
        }
        return Math.clamp(this.caretLine, range.getStart(), range.getEnd() - 1);
    }

    /**
     * The returned action reads the selection when it runs, not when it is created.
     */
    public Runnable copySelectionAction() {
        return () -> {
            final Point selection = this.textView.getSelection();
            String text;
            // StyledText.getText takes an inclusive end, hence y - 1.
            if (selection.x < selection.y) {
                text = this.textView.getText(selection.x, selection.y - 1);
            }
            else {
                // With no selection the caret line is copied; middle lines include their line
                // delimiter by reading up to the next line's start, and the last line has none, so
                // getLine is used.
                final int line = this.textView.getLineAtOffset(selection.x);
                if (line == this.textView.getLineCount() - 1) {
                    text = this.textView.getLine(line);
                }
                else {
                    final int loff = this.textView.getOffsetAtLine(line);
                    final int nextLoff = this.textView.getOffsetAtLine(line + 1);
                    text = this.textView.getText(loff, nextLoff - 1);
                }
            }
            UiUtil.copyToClipboard(text);
        };
    }

    public final int getCaretPixelY() {
        final int line = this.textView.getLineAtOffset(this.textView.getCaretOffset());
        return this.textView.getLinePixel(line);
    }

    /**
     * Returns false without moving when line is outside 0..lineCount-1; otherwise moves the caret
     * to the line and returns whether the vertical scroll position changed.
     */
    public final boolean scrollToLine(final int line, @Nullable final Integer column, @Nullable final Integer yOffset, @Nullable final List segments) {
        if (!RangeUtil.isInRange(0L, line, this.textView.getLineCount() - 1)) {
            return false;
        }
        final int oldTopPixel = this.textView.getTopPixel();
        final Rectangle bounds = this.textView.getClientArea();
        int offset = this.textView.getOffsetAtLine(line);
        // The offset equals the char count only on an empty last line, which has no character box,
        // so that case scrolls to the bottom instead.
        if (offset < this.textView.getCharCount()) {
            Rectangle charBox;
            try {
                charBox = this.textView.getTextBounds(offset, offset);
            }
            catch (IllegalArgumentException e) {
                throw new InternalException("line=" + line + "/" + this.textView.getLineCount() + ", offset=" + offset + "/" + this.textView.getCharCount());
            }
            if (charBox.y + charBox.height < bounds.y + bounds.height / 4 || charBox.y > bounds.y + bounds.height * 3 / 4 || yOffset != null) {
                final int desiredOffset = (yOffset != null) ? yOffset : (bounds.height / 2);
                this.textView.setTopPixel(charBox.y - desiredOffset + oldTopPixel);
            }
        }
        else {
            // StyledText limits the top pixel to its maximum, so this scrolls to the bottom.
            this.textView.setTopPixel(Integer.MAX_VALUE);
        }
        // An explicit column places the caret and leaves horizontal scrolling untouched.
        if (column != null) {
            offset += column;
        }
        else if (this.textView.getHorizontalBar().getVisible()) {
            final int horizontalScroll = DiffTextViewBase.scrollHorizontallyOption.getValue();
            final InlineChange segment = (InlineChange) CollectionUtil.firstOrNull(segments);
            if (segment != null && horizontalScroll == 2) {
                final int segmentStart = segment.getStart();
                final int segmentEnd = segment.getEnd();
                Assert.check(segmentEnd >= segmentStart);
                final int segmentStartX = this.textView.getLocationAtOffset(offset + segmentStart).x;
                final int segmentEndX = this.textView.getLocationAtOffset(offset + segmentEnd).x;
                final int clientAreaWidth = bounds.width - this.textView.getLeftMargin();
                final int margin = clientAreaWidth / 10;
                // Locations are relative to the visible area, so deltaX is a change from the
                // current horizontal pixel. Example: width 500 with no left margin gives margin
                // 50; a segment from x 800 to 900 gives lastVisibleX min(900, 1200) = 900 and
                // deltaX 900 - 450 = 450, which leaves the segment end 50 pixels from the right
                // edge. For a wide segment the cap keeps its start on screen.
                final int lastVisibleX = Math.min(segmentEndX, segmentStartX + clientAreaWidth - 2 * margin);
                final int deltaX = lastVisibleX - (bounds.width - margin);
                this.setHorizontalScroll(this.textView.getHorizontalPixel() + deltaX);
                // The caret moves to the start of the first inline change.
                offset += segmentStart;
            }
            else if (horizontalScroll > 0) {
                this.setHorizontalScroll(0);
            }
        }
        this.textView.setCaretOffset(offset);
        this.textView.redraw();
        return this.textView.getTopPixel() != oldTopPixel;
    }

    public final int getCaretLine() {
        return this.caretLine;
    }

    public final void moveCaretToLine(final int line) {
        this.textView.setCaretOffset(this.textView.getOffsetAtLine(line));
    }

    /**
     * Sets the absolute horizontal pixel; scrollToLine passes the current pixel plus its delta.
     */
    protected void setHorizontalScroll(final int diff) {
        this.textView.setHorizontalPixel(diff);
    }

    public void applyStyles(final TextStyles styles) {
        TextStyleApplier.apply(styles, this.textView);
    }

    /**
     * After the text is set, the widget's line count must match the model's.
     */
    protected final void setModel(final DiffDocument model) {
        this.setText(model.getText());
        Assert.check(model.getLineCount() == this.textView.getLineCount());
    }

    /**
     * Replacing the text can move the caret; clearing focusActive meanwhile keeps the CaretMoved
     * handler from repainting line backgrounds, and finally restores the flag even when setText
     * throws.
     */
    protected final void setText(final String text) {
        final boolean oldFocusActive = this.focusActive;
        this.focusActive = false;
        try {
            this.textView.setText(text);
        }
        finally {
            this.focusActive = oldFocusActive;
        }
    }

    public void setWordWrapEnabled(final boolean enabled) {
        this.textView.setWordWrap(enabled);
    }

    private void handleEvent(final Event e) {
        switch (e.type) {
            case SWT.Resize: {
                this.textView.redraw();
                break;
            }
            case SWT.Dispose: {
                this.caret.dispose();
                break;
            }
            // On focus, the caret line is marked active and highlighted before the optional focus
            // action runs.
            case SWT.FocusIn: {
                this.focusActive = true;
                this.refreshLineState();
                this.updateCaretVisibility();
                if (this.focusGainedAction != null) {
                    this.focusGainedAction.run();
                    break;
                }
                break;
            }
            case SWT.FocusOut: {
                this.focusActive = false;
                this.refreshLineState();
                this.updateCaretVisibility();
                break;
            }
            // Line bookkeeping happens only when the caret changes line; moves within a line only
            // reach caretListener.
            case ST.CaretMoved: {
                final int caretOffset = this.textView.getCaretOffset();
                final int newCaretLine = this.textView.getLineAtOffset(caretOffset);
                if (newCaretLine != this.caretLine) {
                    final int oldCaretLine = this.caretLine;
                    this.caretLine = newCaretLine;
                    // Unfocused views skip highlighting here; refreshLineState applies it on the
                    // next FocusIn.
                    if (this.focusActive) {
                        this.setLineBackground(oldCaretLine, false);
                        this.refreshLineState();
                    }
                    if (this.lineChangeListener != null) {
                        this.lineChangeListener.accept(newCaretLine);
                    }
                    // Caret visibility is updated through UiUtil.runLater rather than inside the
                    // event.
                    UiUtil.runLater(() -> this.updateCaretVisibility(), this.textView);
                }
                // caretListener is told only while the widget holds focus and the line maps to a
                // change index; column is the offset from the line start.
                if (this.caretListener != null && this.textView.isFocusControl()) {
                    final int column = caretOffset - this.textView.getOffsetAtLine(newCaretLine);
                    final int changeIndex = this.getDiffIndex(newCaretLine);
                    if (changeIndex >= 0) {
                        this.caretListener.caretMoved(changeIndex, column, caretOffset);
                        break;
                    }
                    break;
                }
                break;
            }
        }
    }

    private void updateCaretVisibility() {
        // A null caret hides it; the saved caret comes back when text is selected or the caret
        // line is a change line.
        final Caret newCaret = (this.textView.isTextSelected() || this.isChangeLine(this.caretLine)) ? this.caret : null;
        this.textView.setCaret(newCaret);
    }

    private void refreshLineState() {
        this.setActiveLine(this.focusActive ? this.caretLine : -1);
        this.setLineBackground(this.caretLine, this.focusActive);
    }

    /**
     * Lines out of range are ignored. When focused but caret-line highlighting is off, the line
     * keeps its current background.
     */
    private void setLineBackground(final int line, final boolean focusActive) {
        if (line < 0 || line >= this.textView.getLineCount()) {
            return;
        }
        Color bg;
        if (focusActive) {
            if (!this.colors.isCaretLineHighlighted()) {
                return;
            }
            bg = this.colors.getCaretLineBackground();
        }
        else {
            bg = this.getLineColor(line);
        }
        this.textView.setLineBackground(line, 1, bg);
    }

    private static @NotNull ChangeArrow createRenderer(@NotNull final DiffColors colors, @NotNull final ArrowDirection arrowDirection, @Nullable final Runnable apply, @Nullable final Runnable run,
            final boolean automatic, final int startLine, final int endLine) {
        if (colors == null) {
            throwNullError(26);
        }
        if (arrowDirection == null) {
            throwNullError(27);
        }
        // Automatic arrows draw their shape in the alternate background over an inner-change
        // foreground; other arrows have no foreground and an arrow-colored shape. The background
        // is the inner-change color either way.
        final Color fg = automatic ? colors.getInnerChangeColor() : null;
        final Color bg = colors.getInnerChangeColor();
        final Color arrowColor = colors.getArrowColor();
        final Color shapeColor = automatic ? colors.getAlternateBackground() : arrowColor;
        final ArrowShape shape = new ArrowShape(arrowDirection, shapeColor);
        return new ChangeArrow(shape, fg, bg, arrowColor, apply, run, startLine, endLine);
    }

    // True if the segments are all modified and cover startLine..endLine without gaps.
    private static boolean isContiguousChain(@NotNull final List segments, final int startLine, final int endLine) {
        // A segment's end line is exclusive and must equal the next segment's start. Example:
        // start 3, end 7 and segments [3,5), [5,7) give nextLine 5, then 7, so true; [3,5), [6,7)
        // fail at the second segment. An empty list gives false.
        if (segments == null) {
            throwNullError(28);
        }
        if (segments.isEmpty()) {
            return false;
        }
        int nextLine = startLine;
        for (final DiffSegment segment : (List<DiffSegment>) segments) {
            if (!segment.isModified() || segment.getStartLine() != nextLine) {
                return false;
            }
            nextLine = segment.getEndLine();
        }
        return nextLine == endLine;
    }

    // Reports a violated @NotNull contract.
    private static void throwNullError(final int n) {
        // Codes 7, 11, 12, 17, 23, 24 and 25 raise IllegalStateException with the return-value
        // message; every other code raises IllegalArgumentException naming the checked parameter's
        // zero-based position. Example: code 2 comes from segment, the fourth parameter of
        // createRendererForChange, and gives Argument 3 for @NotNull parameter must not be null.
        String s = "Argument %s for @NotNull parameter must not be null";
        int n2 = 0;
        switch (n) {
            case 7:
            case 11:
            case 12:
            case 17:
            case 23:
            case 24:
            case 25: {
                n2 = 0;
                break;
            }
            default: {
                n2 = 1;
                break;
            }
        }
        Object[] array = new Object[n2];
        switch (n) {
            case 1:
            case 6:
            case 21: {
                array[0] = "2";
                break;
            }
            case 2: {
                array[0] = "3";
                break;
            }
            case 5:
            case 14:
            case 16:
            case 20:
            case 27: {
                array[0] = "1";
                break;
            }
            case 7:
            case 11:
            case 12:
            case 17:
            case 23:
            case 24:
            case 25: {
                break;
            }
            default: {
                array[0] = "0";
                break;
            }
        }
        switch (n) {
            case 7:
            case 11:
            case 12:
            case 17:
            case 23:
            case 24:
            case 25: {
                s = "@NotNull method must not return null";
                break;
            }
            default: {
                break;
            }
        }
        final String format = String.format(s, array);
        RuntimeException ex = null;
        switch (n) {
            case 7:
            case 11:
            case 12:
            case 17:
            case 23:
            case 24:
            case 25: {
                ex = new IllegalStateException(format);
                break;
            }
            default: {
                ex = new IllegalArgumentException(format);
                break;
            }
        }
        throw ex;
    }

    static {
        defaultDirection = ArrowDirection.NORTH_EAST;
        scrollHorizontallyOption = new ScrollHorizontallyPref();
    }
}
