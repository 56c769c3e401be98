/*
 * Follows the mouse over a DiffStyledText, keeps the line under it as the marked line, and runs
 * every listener each time that line changes.
 */
package talvatra;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;

/**
 * Marks the line under the mouse and tells its listeners when the marked line changes.
 */
final class LineTracker {
    private final List<Runnable> listeners = new ArrayList<>();
    private int markedLine = -1;

    LineTracker(final DiffStyledText text) {
        text.addListener(SWT.MouseMove, e -> setMarkedLine(text.getLineIndex(e.y)));
        // Leaving the text clears the mark with -1, which isMarked never matches.
        text.addListener(SWT.MouseExit, e -> setMarkedLine(-1));
    }

    void addListener(final Runnable listener) {
        listeners.add(listener);
    }

    boolean isMarked(final int line) {
        return line >= 0 && line == markedLine;
    }

    private void setMarkedLine(final int line) {
        // Only a real change notifies, so moving within one line stays quiet.
        if (line != markedLine) {
            markedLine = line;
            listeners.forEach(Runnable::run);
        }
    }
}
