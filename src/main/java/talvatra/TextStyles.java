package talvatra;

import org.eclipse.swt.graphics.Color;

/**
 * The text foreground of a view.
 */
class TextStyles {
    final Color foreground;

    TextStyles(final Color foreground) {
        this.foreground = foreground;
    }
}
