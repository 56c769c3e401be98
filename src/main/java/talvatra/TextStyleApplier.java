/*
 * Sets a StyledText widget's foreground colour from the given TextStyles, and nothing more.
 */
package talvatra;

import org.eclipse.swt.custom.StyledText;

final class TextStyleApplier {
    private TextStyleApplier() {
    }

    static void apply(final TextStyles styles, final StyledText text) {
        text.setForeground(styles.foreground);
    }
}
