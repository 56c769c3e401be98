/*
 * Runs AbstractChangesModel.createViewContents on real files in a temporary folder and checks the
 * ContentsPair it builds. The read helper passes a factory lambda that stores the two LineEnding
 * values it receives in fields, because ContentsPair does not carry them, so a test can assert
 * them after read returns. Cases cover per-side endings, mixed endings, unreadable and missing
 * files, a base source, the line limit, NUL bytes and a cancelled monitor.
 */
package talvatra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;

import com.syntevo.q.io.FileSource;
import com.syntevo.q.io.InputFile;
import com.syntevo.q.io.LineEnding;
import com.syntevo.q.io.LineEndings;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Reading two files into a contents pair: AbstractChangesModel.createViewContents and wrapFile.
 */
class ReadTest {
    /**
     * JUnit gives each test a fresh folder, so the fixed names "a" and "b" can be reused across
     * tests.
     */
    @TempDir
    Path dir;
    /**
     * Set only by the factory lambda in read, so these hold values only after a read call.
     */
    private LineEnding leftEnding;
    private LineEnding rightEnding;

    /**
     * A non-null leftBase replaces the left file's text, as baseSourceReplacesTheFilesText shows;
     * the right side is always read from its file.
     */
    private ContentsPair read(final Path left, final Path right, final FileSource leftBase) throws AbortedException {
        // ProgressMonitor.NONE is passed here; cancelledMonitorAborts instead passes a monitor
        // that returns true to show the abort path.
        return AbstractChangesModel.createViewContents((file, source) -> null, new InputFile(left), new InputFile(right), null, null, leftBase, null, null, null, null, null,
                                                       false, false, ProgressMonitor.NONE,
                                                       (leftText, rightText, leftEditable, rightEditable, error, leftAttributes, rightAttributes, leftEnding, rightEnding,
                                                        leftLineEndings, rightLineEndings, leftRestricted, rightRestricted, leftIgnore, rightIgnore, merge) -> {
                                                           // The factory receives the endings chosen for each
                                                           // side; the lambda keeps them here before building
                                                           // the pair.
                                                           this.leftEnding = leftEnding;
                                                           this.rightEnding = rightEnding;
                                                           return new ContentsPair("key", leftText, rightText, false, false, error, false, false, merge);
                                                       }, false);
    }

    @Test
    void readsEachSideWithItsOwnEnding() throws Exception {
        // The left file uses LF and the right CRLF, and each line keeps its own terminator in the
        // result.
        final ContentsPair pair = read(TestModel.write(dir, "a", "one\ntwo\n"), TestModel.write(dir, "b", "one\r\ntwo\r\n"), null);

        assertEquals(List.of("one\n", "two\n"), pair.left.lines);
        assertEquals(List.of("one\r\n", "two\r\n"), pair.right.lines);
        // The side's summary is a LineEndings value, while the factory gets a single LineEnding
        // per side.
        assertEquals(LineEndings.LF, pair.left.lineEndings);
        assertEquals(LineEnding.LF, leftEnding);
        assertEquals(LineEnding.CRLF, rightEnding);
        assertNull(pair.errorMessage);
    }

    @Test
    void sideWithoutLineBreakBorrowsTheOtherSidesEnding() throws Exception {
        // "one" has no line break, so its summary stays DEFAULT and the factory is expected to be
        // given the right side's CRLF for it.
        final ContentsPair pair = read(TestModel.write(dir, "a", "one"), TestModel.write(dir, "b", "one\r\ntwo\r\n"), null);

        assertEquals(LineEndings.DEFAULT, pair.left.lineEndings);
        assertEquals(LineEnding.CRLF, leftEnding);
        assertEquals(LineEnding.CRLF, rightEnding);
    }

    @Test
    void mixedLineEndingsGiveTheError() throws Exception {
        // The left text uses LF, CRLF and CR in turn, which gives MIXED and the error message; the
        // right side's single LF line does not trigger it.
        final ContentsPair pair = read(TestModel.write(dir, "a", "one\ntwo\r\nthree\r"), TestModel.write(dir, "b", "one\n"), null);

        assertEquals(List.of("one\n", "two\r\n", "three\r"), pair.left.lines);
        assertEquals(LineEndings.MIXED, pair.left.lineEndings);
        assertEquals("Not editable because of mixed line-endings.", pair.errorMessage);
    }

    @Test
    void unreadableOrMissingFileGivesASideWithoutText() throws Exception {
        // The folder itself cannot be read as a file, so the left side is unreadable with one
        // placeholder line; a missing file instead gives a readable, empty side.
        final ContentsPair pair = read(dir, dir.resolve("missing"), null);

        assertTrue(pair.left.isUnreadable());
        assertEquals("Error reading file\n", pair.left.lines.get(0));
        assertFalse(pair.right.isUnreadable());
        assertEquals(List.of(), pair.right.lines);
    }

    @Test
    void baseSourceReplacesTheFilesText() throws Exception {
        final Path file = TestModel.write(dir, "a", "file\n");
        // Both sides name the same file, so only the base source can make the left side differ.
        final ContentsPair pair = read(file, file, new FileSource("base\n".getBytes(StandardCharsets.UTF_8)));

        assertEquals(List.of("base\n"), pair.left.lines);
        assertEquals(List.of("file\n"), pair.right.lines);
    }

    @Test
    void lineLimitTruncatesASide() throws Exception {
        final Path file = TestModel.write(dir, "a", "1\n2\n3\n4\n5\n");
        // A limit of 2 cuts the five-line file and the three-line wrapped source to their first
        // two lines, and both sides are flagged as truncated.
        System.setProperty("changes.maxLines", "2");
        try {
            final ContentsPair pair = read(file, file, AbstractChangesModel.wrapFile(new FileSource("x\ny\nz\n".getBytes(StandardCharsets.UTF_8))));

            assertEquals(List.of("x\n", "y\n"), pair.left.lines);
            assertTrue(pair.left.isTruncated());
            assertEquals(List.of("1\n", "2\n"), pair.right.lines);
            assertTrue(pair.right.isTruncated());
        }
        finally {
            System.clearProperty("changes.maxLines");
        }
        // wrapFile passes null through as null.
        assertNull(AbstractChangesModel.wrapFile(null));
    }

    @Test
    void nulByteMakesTheContentBinary() throws Exception {
        // Only the left text holds a NUL byte, so only that side is expected to be binary.
        final ContentsPair pair = read(TestModel.write(dir, "a", "a\0b\n"), TestModel.write(dir, "b", "ab\n"), null);

        assertTrue(pair.left.isBinary());
        assertFalse(pair.right.isBinary());
    }

    @Test
    void cancelledMonitorAborts() throws Exception {
        final Path file = TestModel.write(dir, "a", "a\n");

        // A monitor that always reports cancellation is expected to make reading throw
        // AbortedException.
        assertThrows(AbortedException.class, () -> TestModel.read(file, file, () -> true));
    }
}
