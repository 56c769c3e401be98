package talvatra;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.Nullable;

/**
 * The arrow of a change over the lines startLine..endLine (inclusive), with its colours and
 * actions.
 */
record ChangeArrow(ArrowShape pen, @Nullable Color fg, Color bg, Color fg2, @Nullable Runnable apply, @Nullable Runnable run, int startLine, int endLine) {
}
