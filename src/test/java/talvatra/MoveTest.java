/*
 * Turns on move detection in the host and checks the move segments that the resulting blocks
 * carry. A removed block and an added block that hold the same lines get MOVED segments on their
 * non-empty sides. A partly moved block fills the rest with DEFAULT segments. Without move
 * detection there are no segments and the contents hold MoveSet.NONE.
 */
package talvatra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Moved lines: ContentsFactory.detectMoves and the move segments on the blocks.
 */
class MoveTest {
    @TempDir
    Path dir;
    private final TestModel model = TestModel.create();

    /**
     * Prints each segment as "MOVED start-end" when isModified is true, and as "DEFAULT start-end"
     * otherwise.
     */
    private static String segments(final List<MoveSegment> segments) {
        return segments.stream().map(s -> (s.isModified() ? "MOVED " : "DEFAULT ") + s.getStart() + "-" + s.getEnd()).collect(Collectors.joining(", "));
    }

    @Test
    void movedParagraphGivesMovedSegmentsOnBothSides() throws Exception {
        model.host.detectMoves = true;
        // Lines p1-p3 move from the top of the left to the bottom of the right. The diff gives a
        // removed block at left 0-3, an unchanged block a-c, and an added block at right 3-6.
        final ContentsState contents = model.update(dir, "p1\np2\np3\na\nb\nc\n", "a\nb\nc\np1\np2\np3\n");

        final DiffBlock removed = contents.allBlocks.get(0);
        final DiffBlock added = contents.allBlocks.get(2);
        assertSame(BlockType.removed, removed.getType());
        assertSame(BlockType.added, added.getType());
        assertEquals("MOVED 0-3", segments(removed.getSegments(Side.LEFT)));
        assertEquals("", segments(removed.getSegments(Side.RIGHT)));
        assertEquals("MOVED 3-6", segments(added.getSegments(Side.RIGHT)));
        // An added block whose lines all moved classifies as modified, not added.
        assertSame(BlockType.modified, DiffTextViewBase.classifyChange(added));

        // A segment pairs both ends of the move, here left 0-3 with right 3-6. In the nine-row
        // base file, the segments sit at rows 0-3 and 6-9.
        final RangePair ranges = added.getSegment(4, Side.RIGHT).getRanges();
        assertEquals(List.of(0, 3, 3, 6), List.of(ranges.getLeft().getStart(), ranges.getLeft().getEnd(), ranges.getRight().getStart(), ranges.getRight().getEnd()));
        assertEquals(List.of("MOVED 0-3", "", "MOVED 6-9"),
                     contents.baseFile.blocks.stream().map(b -> segments(b.getSegments())).collect(Collectors.toList()));
    }

    @Test
    void restOfAPartlyMovedBlockIsFilledWithDefaultSegments() throws Exception {
        model.host.detectMoves = true;
        // Here p1 and p2 match as unchanged, and a moves from left row 3 to right row 0.
        final ContentsState contents = model.update(dir, "p1\np2\nx\na\n", "a\np1\np2\n");

        final DiffBlock removed = contents.allBlocks.get(2);
        // In the removed block, x at left row 2 gets a DEFAULT segment and only a gets a MOVED
        // one. Because the block moved only in part, classifyChange keeps it removed.
        assertEquals("DEFAULT 2-3, MOVED 3-4", segments(removed.getSegments(Side.LEFT)));
        assertEquals("MOVED 0-1", segments(contents.allBlocks.get(0).getSegments(Side.RIGHT)));
        assertSame(BlockType.removed, DiffTextViewBase.classifyChange(removed));
    }

    @Test
    void withoutMoveDetectionBlocksCarryNoSegments() throws Exception {
        // Move detection is left off here, so the same kind of moved paragraph leaves all segments
        // empty.
        final ContentsState contents = model.update(dir, "p1\np2\np3\na\n", "a\np1\np2\np3\n");

        assertEquals(List.of(), contents.allBlocks.stream().filter(b -> !b.getSegments(Side.LEFT).isEmpty() || !b.getSegments(Side.RIGHT).isEmpty()).toList());
        assertSame(MoveSet.NONE, contents.moves);
    }
}
