package talvatra;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.Nullable;

/**
 * The arrow of a change over the lines startLine..endLine (inclusive), with its colours and
 * actions.
 */
record ChangeArrow(ArrowShape shape, @Nullable Color fg, Color bg, Color arrowColor, @Nullable Runnable apply, @Nullable Runnable run, int startLine, int endLine) {
}
