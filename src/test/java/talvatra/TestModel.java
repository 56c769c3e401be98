package talvatra;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

/**
 * The tests' caller of AbstractChangesModel: reads two files and updates, with options the tests
 * set on it.
 */
final class TestModel extends AbstractChangesModel {
    static final MarkType BOOKMARK = new MarkType("bookmark");

    /**
     * The host's options, read by the model on each update.
     */
    static final class Host implements ChangesViewHost {
        WhitespaceOptions whitespace = new WhitespaceOptions(ComparisonSettings.Mode.EXACT, false);
        boolean detectMoves;

        @Override
        public WhitespaceOptions getWhitespaceOptions() {
            return whitespace;
        }

        @Override
        public MoveDetection getMoveDetection() {
            return () -> detectMoves;
        }
    }

    final Host host;

    private TestModel(final Host host) {
        super(List.of(BOOKMARK), new ContentsFactory(), host, new ThreadChecker() {
            @Override
            public void checkUiAccess() {
            }

            @Override
            public void checkComputeAccess() {
            }
        });
        this.host = host;
    }

    static TestModel create() {
        return new TestModel(new Host());
    }

    static Path write(final Path dir, final String name, final String text) throws IOException {
        return Files.writeString(dir.resolve(name), text);
    }

    /**
     * Reads both files as the library's caller does, the pair keyed by the two paths.
     */
    static ContentsPair read(final Path left, final Path right, final ProgressMonitor monitor) throws AbortedException {
        return createViewContents((file, source) -> null, new com.syntevo.q.io.InputFile(left), new com.syntevo.q.io.InputFile(right),
                                  null, null, null, null, null, null, null, null, false, false, monitor,
                                  (leftText, rightText, leftEditable, rightEditable, error, leftAttributes, rightAttributes, leftEnding, rightEnding,
                                   leftLineEndings, rightLineEndings, leftRestricted, rightRestricted, leftIgnore, rightIgnore, merge)
                                          -> new ContentsPair(List.of(left, right), leftText, rightText, false, false, error, false, false, merge),
                                  false);
    }

    boolean update(final Path left, final Path right) throws AbortedException {
        return update(autoCompile -> read(left, right, ProgressMonitor.NONE), DifferenceFilter.NONE, null, false, false, ProgressMonitor.NONE);
    }

    /**
     * Writes the two texts to the files "left" and "right" in the folder and updates with them.
     */
    ContentsState update(final Path dir, final String left, final String right) throws Exception {
        update(write(dir, "left", left), write(dir, "right", right));
        return contents();
    }

    ContentsState contents() {
        return (ContentsState) getContents();
    }
}
