package talvatra;

import org.eclipse.swt.graphics.Color;

/**
 * Columns [start, end) of a line with their colours and SWT font style; an empty range marks an
 * insertion point.
 */
record ColoredRange(int start, int end, Color fg, Color bg, int style) {
}
