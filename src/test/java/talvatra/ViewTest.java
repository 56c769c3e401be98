/*
 * Builds a real SWT Shell holding a left and a right DiffTextView, fed by a TestModel diff of two
 * fixed texts, and checks what reaches each StyledText: line backgrounds, painted pixels, line
 * labels, diff indexes, caret and focus handling, scrolling, copy, move arrows and settings. open
 * runs before each test and ends with flush, which dispatches pending events so layout and
 * painting finish before any assertion; close disposes the shell after each test. pixel samples
 * the colour actually drawn on screen.
 */
package talvatra;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * One side of a diff in a real Shell: DiffTextView, DiffStyledText and DiffLineColors.
 */
class ViewTest {
    @TempDir
    Path dir;
    /**
     * One default Display is shared, and every widget, colour, image and clipboard in the tests is
     * created on it.
     */
    private final Display display = Display.getDefault();
    private Shell shell;
    private DiffColors colors;
    private ContentsState contents;
    private DiffTextView left;
    private DiffTextView right;
    /**
     * The left view's StyledText; pixel and most assertions read from it.
     */
    private StyledText text;

    @BeforeEach
    void open() throws Exception {
        final TestModel model = TestModel.create();
        contents = model.update(dir, "a\tb\nsay hello\n" + "long ".repeat(80) + "old\nc\nd\ne\n", "a\tb\nsay hi\n" + "long ".repeat(80) + "new\nc\ne\nf\n");
        shell = new Shell(display);
        shell.setLayout(new FillLayout());
        colors = new DiffColors(display);
        left = new DiffTextView(shell, colors, new ViewSettings(4, 0), Side.LEFT);
        right = new DiffTextView(shell, colors, new ViewSettings(4, 0), Side.RIGHT);
        left.setDocument(contents.leftFile);
        right.setDocument(contents.rightFile);
        text = left.getTextView();
        shell.setSize(400, 300);
        shell.open();
        flush();
    }

    @AfterEach
    void close() {
        shell.dispose();
    }

    private void flush() {
        // readAndDispatch returns false once the queue is empty, so this loop stops as soon as
        // there is nothing left to handle.
        while (display.readAndDispatch()) {
        }
    }

    /**
     * The colour painted at the top left of the character at the offset.
     */
    private RGB pixel(final int offset) {
        final Point location = text.getLocationAtOffset(offset);
        // Copies the widget's whole visible area into an image and reads the single pixel at the
        // character's top left plus one in each direction, which lands inside the character cell.
        final Image image = new Image(display, text.getSize().x, text.getSize().y);
        final GC gc = new GC(text);
        gc.copyArea(image, 0, 0);
        gc.dispose();
        final ImageData data = image.getImageData();
        // getImageData has already returned the pixel data, so the image can be disposed before
        // that data is read.
        image.dispose();
        return data.palette.getRGB(data.getPixel(location.x + 1, location.y + 1));
    }

    @Test
    void showsTheSideWithChangeColoursAndLabels() throws Exception {
        assertEquals(contents.leftFile.getText(), text.getText());
        assertNull(right.getTextView().getLineBackground(0));
        assertSame(colors.getModifiedColor(), text.getLineBackground(1));
        assertSame(colors.getRemovedColor(), text.getLineBackground(4));
        assertSame(colors.getAddedColor(), right.getTextView().getLineBackground(5));
        // In "say hello", offset 5 is the "e" in the changed part "ello", which is drawn in the
        // changed-text colour; offset 1 is the unchanged "a", which shows only the line's modified
        // colour.
        assertEquals(colors.getChangedTextColor(false).getRGB(), pixel(text.getOffsetAtLine(1) + 5));
        assertEquals(colors.getModifiedColor().getRGB(), pixel(text.getOffsetAtLine(1) + 1));
        // Line labels are one-based, so row 1 is labelled 2.
        assertEquals(2, left.textView.getLineLabel(1));
        assertTrue(text.getLeftMargin() > 0);

        final DiffLineColors lineColors = new DiffLineColors(right);
        assertSame(colors.getModifiedColor(), lineColors.getStartColor(1, true));
        assertSame(colors.getRemovedColor(), lineColors.getStartColor(4, true));
        assertSame(colors.getRemovedColor(), lineColors.getEndColor(3, true));
        assertNull(lineColors.getEndColor(4, true));
        assertEquals("5", lineColors.getLineText(right.textView, 4, true));
        assertEquals(List.of(-1, 0, 0, -1, 1, -1, -1), List.of(left.getDiffIndex(0), left.getDiffIndex(1), left.getDiffIndex(2), left.getDiffIndex(3),
                                                              left.getDiffIndex(4), left.getDiffIndex(5), left.getDiffIndex(6)));
        assertEquals(List.of(-1, -1, 2), List.of(right.getDiffIndex(3), right.getDiffIndex(4), right.getDiffIndex(5)));

        // Text deleted from a line is in the removed text colour.
        left.setDocument(TestModel.create().update(dir, "say hello world\n", "say hello\n").leftFile);
        assertSame(colors.getRemovedTextColor(false), ((ColoredRange) new DiffLineColors(left).getSegments(0).get(0)).bg());
    }

    @Test
    void labelsAreTheFileLinesOfTextRowsOnly() throws Exception {
        final TestModel model = TestModel.create();
        model.update(dir, LayoutTest.lines(30, 4), LayoutTest.lines(30, 19));
        model.setEnabled(true);
        left.setDocument(model.contents().leftFile);
        // Rows 1 to 7 are labelled 2 to 8, row 8 has no label, and row 9 resumes at 17, so labels
        // follow file line numbers rather than row positions.
        assertEquals(Arrays.asList(null, 2, 8, null, 17, 23, null), Stream.of(0, 1, 7, 8, 9, 15, 16).map(left.textView::getLineLabel).toList());
    }

    @Test
    void insertionPointAtColumnZeroIsPainted() throws Exception {
        // The right side inserts "var " at column zero, and the left side is expected to show that
        // insertion point in the removed colour at offset 0.
        left.setDocument(TestModel.create().update(dir, "x = 1;\n", "var x = 1;\n").leftFile);
        // GTK paints on its frame clock, so the new text is painted only after a moment.
        for (final long end = System.currentTimeMillis() + 500; System.currentTimeMillis() < end; ) {
            if (!display.readAndDispatch()) {
                // Sleeps only while the queue is empty, so the 500 ms are spent on events rather
                // than on a busy loop.
                Thread.sleep(10);
            }
        }
        assertEquals(colors.getRemovedColor().getRGB(), pixel(0));
    }

    @Test
    void caretOnAChangeLineTellsTheListenerAndFocusHighlightsTheCaretLine() {
        final List<Integer> told = new ArrayList<>();
        left.setCaretMoveListener((changeIndex, column, caretOffset) -> told.add(changeIndex));
        final List<Integer> lines = new ArrayList<>();
        left.setLineChangeListener(lines::add);
        text.setFocus();
        flush();
        assertTrue(left.hasFocus());

        left.moveCaretToLine(4);
        left.moveCaretToLine(5);
        flush();
        assertEquals(List.of(1), told);
        assertEquals(List.of(4, 5), lines);
        assertEquals(5, left.getCaretLine());
        assertEquals(text.getLinePixel(5), left.getCaretPixelY());
        // The focused caret line gets the caret-line background, and the line just left goes back
        // to its removed colour.
        assertSame(colors.getCaretLineBackground(), text.getLineBackground(5));
        assertSame(colors.getRemovedColor(), text.getLineBackground(4));
        assertNull(text.getCaret());

        left.moveCaretToLine(1);
        flush();
        assertTrue(text.getCaret() != null);
        text.notifyListeners(SWT.FocusOut, new Event());
        assertSame(colors.getModifiedColor(), text.getLineBackground(1));
    }

    @Test
    void scrollToLineHonoursTheHorizontalPreference() {
        final List changes = contents.leftFile.getInnerChanges(2);
        // Lines before the first and past the last are rejected with false.
        assertFalse(left.scrollToLine(-1, null, null, changes));
        assertFalse(left.scrollToLine(text.getLineCount(), null, null, changes));

        // With the default preference, the view scrolls sideways to the change, and the caret
        // lands 400 characters in, at the start of "old".
        left.scrollToLine(2, null, null, changes);
        assertTrue(text.getHorizontalPixel() > 0);
        assertEquals(text.getOffsetAtLine(2) + 400, text.getCaretOffset());
        try {
            // With preference 0 and no changes given, the horizontal position reached above is
            // expected to stay.
            System.setProperty("changes.scrollHorizontally", "0");
            left.scrollToLine(0, null, null, null);
            assertTrue(text.getHorizontalPixel() > 0);
            System.setProperty("changes.scrollHorizontally", "1");
            // Preference 1 is expected to scroll back to column 0 and put the caret at the line
            // start.
            left.scrollToLine(2, null, null, changes);
            assertEquals(0, text.getHorizontalPixel());
            assertEquals(text.getOffsetAtLine(2), text.getCaretOffset());
        }
        finally {
            System.clearProperty("changes.scrollHorizontally");
        }
        left.scrollToLine(2, 3, null, changes);
        assertEquals(text.getOffsetAtLine(2) + 3, text.getCaretOffset());
        assertEquals(2, left.getClampedCaretLine());
    }

    @Test
    void copyTakesTheSelectionOrTheCaretsWholeLine() {
        final Clipboard clipboard = new Clipboard(display);
        try {
            text.setSelection(text.getOffsetAtLine(1), text.getOffsetAtLine(1) + 3);
            left.copySelectionAction().run();
            assertEquals("say", clipboard.getContents(TextTransfer.getInstance()));

            text.setSelection(text.getOffsetAtLine(3));
            left.copySelectionAction().run();
            assertEquals("c\n", clipboard.getContents(TextTransfer.getInstance()));
        }
        finally {
            clipboard.dispose();
        }
    }

    @Test
    void movedSegmentGetsAnArrowThatRunsTheApplierActions() {
        final Move move = new Move(new MoveSide(0, 3, true), new MoveSide(5, 8, true), null);
        final MoveSegment moved = new MoveSegment(SegmentType.MOVED, 0, 3, move, null);
        final List<String> calls = new ArrayList<>();
        final ChangeApplier applier = new ChangeApplier() {
            @Override
            public boolean isAutomatic(final ChangeTransfer transfer) {
                return true;
            }

            @Override
            public void applyAlternative(final ChangeTransfer transfer) {
                calls.add("alternative " + transfer.isUpward());
            }

            @Override
            public void apply(final ChangeTransfer transfer) {
                calls.add("apply " + transfer.getRanges().getRight().getStart());
            }
        };

        final ChangeArrow plain = DiffTextViewBase.createRendererForChange(colors, null, Side.LEFT, moved);
        // The end line is 2 because the segment's end, 3, is exclusive.
        assertEquals(List.of(0, 2), List.of(plain.startLine(), plain.endLine()));
        // Without an applier the arrow has no apply action.
        assertNull(plain.apply());
        assertSame(ArrowDirection.NORTH_EAST, plain.shape().direction());
        final ChangeArrow automatic = DiffTextViewBase.createRendererForChange(colors, applier, Side.LEFT, moved);
        assertSame(colors.getInnerChangeColor(), automatic.fg());
        assertSame(colors.getAlternateBackground(), automatic.shape().color());
        // apply is expected to call the applier's apply, with the right range starting at 5, and
        // run to call applyAlternative with a downward transfer, in that order.
        automatic.apply().run();
        automatic.run().run();
        assertEquals(List.of("apply 5", "alternative false"), calls);
        // A segment of type DEFAULT gets no arrow, even with an applier.
        assertNull(DiffTextViewBase.createRendererForChange(colors, applier, Side.LEFT, new MoveSegment(SegmentType.DEFAULT, 0, 3, null, null)));

        // An empty segment, 6 to 6, whose sides are both empty.
        final MoveSegment empty = new MoveSegment(SegmentType.MOVED, 6, 6, new Move(new MoveSide(2, 2, true), new MoveSide(6, 6, true), null), null);
        // For an empty segment the test expects no arrow without an applier, and an upward arrow
        // with one.
        assertNull(DiffTextViewBase.createRendererForChange(colors, null, Side.RIGHT, empty));
        assertSame(ArrowDirection.UP, DiffTextViewBase.createRendererForChange(colors, applier, Side.RIGHT, empty).shape().direction());
        // A 30 by 24 area gives an 8 by 12 arrow, while a 4 by 5 area is expected to give 4 by 5.
        assertEquals(new ArrowSize(8, 12), DiffTextViewBase.computeArrowSize(new Rectangle(0, 0, 30, 24)));
        assertEquals(new ArrowSize(4, 5), DiffTextViewBase.computeArrowSize(new Rectangle(0, 0, 4, 5)));
    }

    @Test
    void settingsReachTheWidget() {
        left.applySettings(new ViewSettings(8, 80));
        assertEquals(8, text.getTabs());
        assertEquals(80, left.getHighlightLine());
        final Font font = new Font(display, "Monospace", 14, SWT.NORMAL);
        left.setFont(font);
        assertSame(font, text.getFont());
        left.setWordWrapEnabled(true);
        assertTrue(text.getWordWrap());
        // The font is detached from the widget before it is disposed, so the widget never keeps a
        // disposed font.
        left.setFont(null);
        font.dispose();
        final Color foreground = new Color(1, 2, 3);
        left.applyStyles(new TextStyles(foreground));
        assertEquals(foreground, text.getForeground());

        final List<Integer> redraws = new ArrayList<>();
        left.addRedrawAction(() -> redraws.add(1));
        final Event move = new Event();
        move.y = text.getLinePixel(2) + 1;
        text.notifyListeners(SWT.MouseMove, move);
        assertTrue(left.isLineMarked(2));
        assertEquals(1, redraws.size());
    }

    @Test
    void segmentColorsGiveOneColourAColumn() {
        final Color word = new Color(1, 1, 1);
        final Color space = new Color(2, 2, 2);

        assertArrayEquals(new Color[]{word, space, space, space, word}, left.getSegmentColors(0, 4, new ColorScheme(word, space), contents.leftFile));
    }
}
