/*
 * Checks what a diff installs besides the change list. This covers the blocks that tile both sides
 * and the merged base file, finding a block at or around a row, inner changes and their kinds, and
 * checkBlocks messages. It also covers show-only-changes with its collapsed meta rows, expanding a
 * hidden run through a contents handle, line marks carried across updates, and a summary limited
 * by a DifferenceFilter. Block ranges print as from-to with the end excluded.
 */
package talvatra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Layouts, blocks, show-only-changes, display edits and line marks.
 */
class LayoutTest {
    @TempDir
    Path dir;
    private final TestModel model = TestModel.create();

    /**
     * Prints each block as "type leftFrom-leftTo/rightFrom-rightTo", for example "removed 3-4/3-3"
     * for a line removed at left 3.
     */
    private static String blocks(final List<DiffBlock> blocks) {
        return blocks.stream().map(b -> b.getType() + " " + b.getLeftFrom() + "-" + b.getLeftTo() + "/" + b.getRightFrom() + "-" + b.getRightTo())
                     .collect(Collectors.joining(", "));
    }

    static String lines(final int count, final int changedLine) {
        final StringBuilder text = new StringBuilder();
        for (int i = 0; i < count; i++) {
            text.append(i == changedLine ? "changed" : "line " + i).append('\n');
        }
        return text.toString();
    }

    @Test
    void layoutsHaveTheBlocksTheDiffImplies() throws Exception {
        final ContentsState contents = model.update(dir, "a\nb\nc\nd\ne\n", "a\nB\nc\ne\nf\n");

        // The blocks cover every line of both sides in order. The removed block is empty on the
        // right (3-3), and the added block is empty on the left (5-5). changedBlocks keeps just
        // the three that are not unchanged.
        assertEquals("unchanged 0-1/0-1, modified 1-2/1-2, unchanged 2-3/2-3, removed 3-4/3-3, unchanged 4-5/3-4, added 5-5/4-5", blocks(contents.allBlocks));
        assertEquals("modified 1-2/1-2, removed 3-4/3-3, added 5-5/4-5", blocks(contents.changedBlocks));
        AbstractChangesModel.checkBlocks(contents.allBlocks, null, null, null);
        // The base file stacks each changed block's left rows over its right rows: the modified
        // block gives b at row 1 and B at row 2, so seven rows in all. A base block's middle
        // splits its left part from its right part.
        assertEquals("a\nb\nB\nc\nd\ne\nf\n", String.join("", contents.baseFile.lines));
        assertEquals("unchanged 0 0 1, modified 1 2 3, unchanged 3 3 4, removed 4 5 5, unchanged 5 5 6, added 6 6 7",
                     contents.baseFile.blocks.stream().map(b -> b.getType() + " " + b.getFrom() + " " + b.getMiddle() + " " + b.getTo()).collect(Collectors.joining(", ")));

        final SideFile left = contents.leftFile;
        final SideFile right = contents.rightFile;
        assertEquals("a\nb\nc\nd\ne\n", left.getText());
        // Five newline-ended lines give a line count of 6.
        assertEquals(6, left.getLineCount());
        // Row 1 lies in the modified block. Row 2, c, is in an unchanged block and gives null.
        assertSame(contents.allBlocks.get(1), left.findBlock(1, BlockPosition.at));
        assertNull(left.findBlock(2, BlockPosition.at));
        // The removed block is empty on the right at row 3, so it is found both before right row 3
        // and after right row 2. The added block is found after left row 4.
        assertSame(contents.allBlocks.get(3), right.findBlock(3, BlockPosition.before));
        assertSame(contents.allBlocks.get(3), right.findBlock(2, BlockPosition.after));
        assertSame(contents.allBlocks.get(5), left.findBlock(4, BlockPosition.after));
        assertEquals("+1 -1 ~1", contents.summary.toString());
    }

    @Test
    void modifiedLineGetsItsChangedCharacters() throws Exception {
        final ContentsState contents = model.update(dir, "say hello world\n", "say hi world\n");

        final InlineChange left = (InlineChange) contents.leftFile.getInnerChanges(0).get(0);
        final InlineChange right = (InlineChange) contents.rightFile.getInnerChanges(0).get(0);
        // "say hello world" and "say hi world" share "say h" and " world". The left change is
        // "ello" at 5-9, and the right one is "i" at 5-6.
        assertEquals(List.of(5, 9, 5, 6), List.of(left.getStart(), left.getEnd(), right.getStart(), right.getEnd()));
        assertSame(BlockType.modified, left.getKind());

        final InlineChange inserted = (InlineChange) model.update(dir, "ab\n", "aXb\n").leftFile.getInnerChanges(0).get(0);
        // Inserting X into "ab" leaves an empty left range at 1-1 of kind added.
        assertEquals(List.of(1, 1), List.of(inserted.getStart(), inserted.getEnd()));
        assertSame(BlockType.added, inserted.getKind());
    }

    @Test
    void checkBlocksMarksTheBlockThatBreaksTheTiling() {
        // The first block ends at left row 2, but the second starts at left row 3, so left row 2
        // is covered by no block.
        final List<DiffBlock> blocks = List.of(new DiffBlock(0, 0, 2, 0, 2, BlockType.unchanged, null), new DiffBlock(1, 3, 4, 2, 3, BlockType.modified, null));

        final String plain = assertThrows(InvalidBlocksException.class, () -> AbstractChangesModel.checkBlocks(blocks, null, null, null)).getMessage();
        // The offending block is marked with " !", and the other blocks are listed without the
        // mark. With no line functions there is no LINES part.
        assertTrue(plain.contains("\n !leftFrom=3;leftTo=4;rightFrom=2;rightTo=3;type=modified"), plain);
        assertTrue(plain.contains("\n leftFrom=0;"), plain);
        assertFalse(plain.contains("LINES"), plain);

        final Function<Integer, String> line = row -> " row" + row;
        final String detailed = assertThrows(InvalidBlocksException.class, () -> AbstractChangesModel.checkBlocks(blocks, line, line, () -> "options")).getMessage();
        // Given line functions, the message adds the rows around the gap under LINES, and it ends
        // with the configuration supplier's text.
        assertTrue(detailed.contains("\nLINES\n  left 2 row2\n  left 3 row3\n  right 1 row1"), detailed);
        assertTrue(detailed.endsWith("\nCONFIGURATION\noptions"), detailed);

        // A lone block that covers no lines is rejected too.
        assertThrows(InvalidBlocksException.class, () -> AbstractChangesModel.checkBlocks(List.of(new DiffBlock(0, 0, 0, 0, 0, BlockType.unchanged, null)), null, null, null));
    }

    @Test
    void showOnlyChangesCollapsesEachHiddenRunIntoOneRow() throws Exception {
        model.update(dir, lines(30, 15), lines(30, -1));

        model.setEnabled(true);
        final SideFile left = model.contents().leftFile;
        assertEquals(9, left.lines.length);
        assertEquals(List.of(LineType.meta, LineType.text, LineType.meta), List.of(left.lineTypes[0], left.lineTypes[1], left.lineTypes[8]));
        assertEquals(12, assertInstanceOf(FilteredLines.class, left.metas[0]).count);
        assertEquals(11, assertInstanceOf(FilteredLines.class, left.metas[8]).count);
        assertEquals("line 12\n", left.lines[1]);
        assertSame(model.contents().allBlocks.get(1), left.findBlock(4, BlockPosition.at));
        assertTrue(model.isEnabled());

        model.setEnabled(false);
        assertEquals(30, model.contents().leftFile.lines.length);
    }

    @Test
    void displayEditShowsTheHiddenRunUnlessTheHandleIsStale() throws Exception {
        model.update(dir, lines(30, 15), lines(30, -1));
        model.setEnabled(true);
        final ContentsHandle handle = model.getContents();

        assertTrue(model.applyEdit(handle, TextEdit.SHOW_HIDDEN_LINES, 0, 0));
        assertEquals(20, model.contents().leftFile.lines.length);
        assertEquals("line 0\n", model.contents().leftFile.lines[0]);
        // The edit replaced the contents, so the old handle no longer matches and a second edit
        // through it returns false.
        assertFalse(model.applyEdit(handle, TextEdit.SHOW_HIDDEN_LINES, 0, 0));
    }

    @Test
    void clearRemovesTheContents() throws Exception {
        model.update(dir, "a\n", "b\n");

        model.clear();
        assertNull(model.getContents());
    }

    @Test
    void lineMarksAreCarriedIntoTheNextContentsOfTheSameFiles() throws Exception {
        model.update(dir, lines(30, 15), lines(30, -1));
        model.contents().leftFile.lineMarks.put(TestModel.BOOKMARK, 12, 12, 1);

        model.setEnabled(true);
        final LineMark mark = model.contents().leftFile.lineMarks.get(TestModel.BOOKMARK);
        assertEquals(12, mark.line);
        assertEquals(1, mark.row);
        assertEquals("line 12\n", model.contents().leftFile.lines[mark.row]);

        // With a different left file the mark is not carried over.
        model.update(TestModel.write(dir, "other", "x\n"), dir.resolve("right"));
        assertNull(model.contents().leftFile.lineMarks.get(TestModel.BOOKMARK));
    }

    @Test
    void lineMarkOnASideThatBecameEmptyIsDropped() throws Exception {
        model.update(dir, "a\nb\nc\n", "a\n");
        model.contents().leftFile.lineMarks.put(TestModel.BOOKMARK, 2, 2, 1);

        model.update(dir, "", "a\n");
        assertNull(model.contents().leftFile.lineMarks.get(TestModel.BOOKMARK));
    }

    @Test
    void summaryCountsOnlyInsideTheFilter() throws Exception {
        final Path left = TestModel.write(dir, "left", "a\nb\nc\nd\ne\n");
        final Path right = TestModel.write(dir, "right", "a\nB\nc\ne\nf\n");

        model.update(autoCompile -> TestModel.read(left, right, ProgressMonitor.NONE), new DifferenceFilter(new LineRange(3, 5), new LineRange(0, 0)), null, false, false,
                     ProgressMonitor.NONE);
        assertEquals("+1 -1 ~0", model.contents().summary.toString());
    }
}
