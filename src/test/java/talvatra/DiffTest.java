/*
 * Runs the test model's diff from end to end: each test writes texts to files in a temporary
 * directory, reads and diffs them, installs the result, and then checks the change list, the inner
 * changes and the returned flags. Change lists print each change as [first,last]/[first,last] for
 * the left and right sides, with inclusive lines. On an empty side, last is one less than first.
 * JUnit makes a new instance, and so a fresh model, for each test.
 */
package talvatra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Diffing and installing contents: update, updateSafely and setLineEndingMode.
 */
class DiffTest {
    @TempDir
    Path dir;
    private final TestModel model = TestModel.create();

    /**
     * The texts land in files named left and right in dir, which later tests read back. A null
     * change list prints as "null", which the binary cases compare against.
     */
    private String changes(final String left, final String right) throws Exception {
        return String.valueOf(model.update(dir, left, right).changeList.getChanges());
    }

    @Test
    void changedAddedAndRemovedLinesGiveThreeChanges() throws Exception {
        assertEquals("[[1,1]/[1,1], [3,3]/[3,2], [5,4]/[4,4]]", changes("a\nb\nc\nd\ne\n", "a\nB\nc\ne\nf\n"));
    }

    @Test
    void updateRecomputesOnlyWhenSomethingChangedOrWhenForced() throws Exception {
        final Path left = TestModel.write(dir, "left", "a\n");
        final Path right = TestModel.write(dir, "right", "b\n");
        final ContentsSupplier supplier = autoCompile -> TestModel.read(left, right, ProgressMonitor.NONE);

        // The first update computes and returns true. The same supplier with nothing changed
        // returns false, which means no new computation.
        assertTrue(model.update(supplier, DifferenceFilter.NONE, null, false, false, ProgressMonitor.NONE));
        assertFalse(model.update(supplier, DifferenceFilter.NONE, null, false, false, ProgressMonitor.NONE));
        // The fifth argument forces a new computation even though nothing changed.
        assertTrue(model.update(supplier, DifferenceFilter.NONE, null, false, true, ProgressMonitor.NONE));
        // Turning on move detection in the host, like passing a line-ending mode below, counts as
        // a change and recomputes.
        model.host.detectMoves = true;
        assertTrue(model.update(supplier, DifferenceFilter.NONE, null, false, false, ProgressMonitor.NONE));
        assertTrue(model.update(supplier, DifferenceFilter.NONE, LineEndingMode.Compare, false, false, ProgressMonitor.NONE));
    }

    @Test
    void nullSupplierClearsAndTellsWhetherSomethingWasShown() throws Exception {
        // With nothing installed, clearing reports false. After a diff it reports true and leaves
        // no contents.
        assertFalse(model.update(null, DifferenceFilter.NONE, null, false, false, ProgressMonitor.NONE));
        changes("a\n", "b\n");
        assertTrue(model.update(null, DifferenceFilter.NONE, null, false, false, ProgressMonitor.NONE));
        assertNull(model.getContents());
    }

    @Test
    void resultOfOutdatedContentsIsDropped() throws Exception {
        changes("a\n", "b\n");
        final Path other = TestModel.write(dir, "other", "c\n");
        // The supplier installs the contents of file other while it runs, so its own result is
        // already outdated when it returns.
        final ContentsSupplier supplier = autoCompile -> {
            // Meanwhile other contents are installed.
            model.update(other, other);
            return TestModel.read(dir.resolve("left"), dir.resolve("right"), ProgressMonitor.NONE);
        };

        model.update(supplier, DifferenceFilter.NONE, null, false, false, ProgressMonitor.NONE);
        assertEquals("c\n", model.contents().leftFile.lines[0]);
    }

    @Test
    void whitespaceOptionsDecideWhatIsAChange() throws Exception {
        // By default, spaces alone make a change. TRIM equates "  a b" with "a b " but still tells
        // "a  b" from "a b". IGNORE_ALL even equates "a b" with "ab".
        assertEquals("[[0,0]/[0,0]]", changes("  a b\n", "a  b \n"));
        model.host.whitespace = new WhitespaceOptions(ComparisonSettings.Mode.TRIM, false);
        assertEquals("[[0,0]/[0,0]]", changes("  a b\n", "a  b \n"));
        assertEquals("[]", changes("  a b\n", "a b \n"));
        model.host.whitespace = new WhitespaceOptions(ComparisonSettings.Mode.IGNORE_ALL, false);
        assertEquals("[]", changes("  a b\nc\n", "ab \nc\n"));
        // The line that matched only because whitespace was ignored carries a meta row.
        assertEquals(3, model.contents().leftFile.lines.length);
        // The left side now has three rows. Row 1 is a meta row that holds the right side's text
        // "ab " without its ending.
        assertEquals("ab ", model.contents().leftFile.metas[1]);
    }

    @Test
    void ignoredBlankLinesAreNoChangeAndJoinChanges() throws Exception {
        model.host.whitespace = new WhitespaceOptions(ComparisonSettings.Mode.EXACT, true);
        // With blank lines ignored, a blank line that moves past b is no change, and neither are
        // two moved blank lines. Two changes around a blank line join into one [0,2] change on
        // each side.
        assertEquals("[]", changes("a\n\nb\n", "a\nb\n\n"));
        assertEquals("[[0,2]/[0,2]]", changes("x\n\ny\n", "X\n\nY\n"));
        assertEquals("[]", changes("a\n\n\nb\nc\n", "a\nb\n\n\nc\n"));
        model.host.whitespace = new WhitespaceOptions(ComparisonSettings.Mode.EXACT, false);
        // Without the flag, the same texts give two separate one-line changes.
        assertEquals("[[0,0]/[0,0], [2,2]/[2,2]]", changes("x\n\ny\n", "X\n\nY\n"));
    }

    @Test
    void ignoredBlankLineThatOnlyOneSideHasIsNoChange() throws Exception {
        model.host.whitespace = new WhitespaceOptions(ComparisonSettings.Mode.EXACT, true);
        final ContentsState contents = model.update(dir, "a\n\nb\n", "a\nb\n");
        assertEquals("[] +0 -0 ~0", contents.changeList.getChanges() + " " + contents.summary);
        final DiffBlock block = contents.allBlocks.get(0);
        // A single block spans left rows 0-3 and right rows 0-2, and checkBlocks accepts this
        // uneven tiling.
        assertEquals(List.of(1, 0, 3, 0, 2), List.of(contents.allBlocks.size(), block.getLeftFrom(), block.getLeftTo(), block.getRightFrom(), block.getRightTo()));
        AbstractChangesModel.checkBlocks(contents.allBlocks, null, null, null);
        // Only the X/Y line is a change. With the flag off, the extra blank line becomes a removal
        // [1,1]/[1,0].
        assertEquals("[[3,3]/[2,2]]", changes("a\n\nb\nX\n", "a\nb\nY\n"));
        model.host.whitespace = new WhitespaceOptions(ComparisonSettings.Mode.EXACT, false);
        assertEquals("[[1,1]/[1,0], [3,3]/[2,2]]", changes("a\n\nb\nX\n", "a\nb\nY\n"));
    }

    @Test
    void changesTooFarApartForTheHeapStayOneChange() throws Exception {
        final String middle = "line\n".repeat(100_000);
        assertEquals("[[0,100001]/[0,100001]]", changes("old\n" + middle + "old\n", "new\n" + middle + "new\n"));
    }

    @Test
    void lineEndingModeDecidesWhetherEndingsDiffer() throws Exception {
        // By default, "\n" against "\r\n" is no change.
        assertEquals("[]", changes("a\nb\n", "a\r\nb\n"));

        assertTrue(model.setLineEndingMode(LineEndingMode.Compare));
        assertEquals("[[0,0]/[0,0]]", String.valueOf(model.contents().changeList.getChanges()));
        final InlineChange ending = (InlineChange) model.contents().rightFile.getInnerChanges(0).get(0);
        assertEquals(1, ending.getStart());
        assertEquals(3, ending.getEnd());
        assertFalse(model.setLineEndingMode(LineEndingMode.Compare));
        assertSame(LineEndingMode.Compare, model.getLineEndingMode());
    }

    @Test
    void binaryAndUnreadableSidesGiveNoDiff() throws Exception {
        assertEquals("null", changes("a\0\n", "b\0\n"));
        assertEquals("null", changes("a\0\n", "b\n"));
        // A system property lets two binary sides be diffed, but a binary side against a text side
        // still gives no change list. The property is cleared in finally because it is global to
        // the JVM.
        System.setProperty("changes.diffBinaryFiles", "true");
        try {
            assertEquals("[[0,0]/[0,0]]", changes("a\0\n", "b\0\n"));
            assertEquals("null", changes("a\0\n", "b\n"));
        }
        finally {
            System.clearProperty("changes.diffBinaryFiles");
        }
        // The left path is the temporary directory itself, not a file. The contents come out
        // unreadable and have no change list.
        model.update(dir, TestModel.write(dir, "right", "a\n"));
        assertNull(model.contents().changeList.getChanges());
        assertTrue(model.contents().isUnreadable);
    }

    @Test
    void cancelledMonitorAbortsTheUpdate() throws Exception {
        final Path file = TestModel.write(dir, "left", "a\n");

        // Only the monitor passed to update reports cancelled, from the start; the supplier reads
        // with ProgressMonitor.NONE. The AbortedException therefore comes from update itself.
        assertThrows(AbortedException.class,
                     () -> model.update(autoCompile -> TestModel.read(file, file, ProgressMonitor.NONE), DifferenceFilter.NONE, null, false, false, () -> true));
    }

    @Test
    void updateSafelyRethrowsAnIOExceptionUnchecked() {
        final IOException failure = new IOException("disk");
        // The same IOException instance must be the cause; a copy would fail assertSame.
        final UnexpectedException e = assertThrows(UnexpectedException.class,
                                                   () -> model.updateSafely(autoCompile -> { throw failure; }, DifferenceFilter.NONE, null, false, false, ProgressMonitor.NONE));
        assertSame(failure, e.getCause());
    }
}
