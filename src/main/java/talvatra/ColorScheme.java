package talvatra;

import org.eclipse.swt.graphics.Color;

/**
 * The colour of a token: one for text, one for whitespace.
 */
class ColorScheme {
    private final Color text;
    private final Color whitespace;

    ColorScheme(final Color text, final Color whitespace) {
        this.text = text;
        this.whitespace = whitespace;
    }

    Color getColor(final TextToken token) {
        return token.whitespace ? whitespace : text;
    }
}
