package talvatra;

import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What a DiffStyledText paints for each line.
 */
interface LineColorProvider {
    Color getBackground(boolean forText);

    @Nullable Color getLineBackground(int line);

    /**
     * The colour of the line's top border; right selects the text part, else the left margin.
     */
    @Nullable Color getStartColor(int line, boolean right);

    /**
     * The colour of the line's bottom border; right selects the text part, else the left margin.
     */
    @Nullable Color getEndColor(int line, boolean right);

    /**
     * The line's inline changes, columns relative to the line start.
     */
    List<ColoredRange> getSegments(int line);

    /**
     * While false, the DiffStyledText paints nothing from this provider.
     */
    boolean isEnabled();

    /**
     * The text for the left margin when left is true.
     */
    @Nullable String getLineText(DiffStyledText textView, int line, boolean left);

    @NotNull Color getBaseBackground();

    @NotNull Color getBaseForeground();
}
