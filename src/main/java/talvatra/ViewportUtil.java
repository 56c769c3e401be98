package talvatra;

import org.eclipse.swt.custom.StyledText;

final class ViewportUtil {
    private ViewportUtil() {
    }

    /**
     * The lines from the top one to the one at the bottom of the client area, end exclusive.
     */
    static LineRange getVisibleLines(final StyledText text) {
        return new LineRange(text.getTopIndex(), text.getLineIndex(text.getClientArea().height - 1) + 1);
    }
}
