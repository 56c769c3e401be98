package talvatra;

import java.util.ArrayList;
import java.util.List;

/**
 * A run of characters of a row, either whitespace or not.
 */
final class TextToken {
    final boolean whitespace;
    final String text;

    TextToken(final boolean whitespace, final String text) {
        this.whitespace = whitespace;
        this.text = text;
    }

    /**
     * Splits a row, without its line break, into alternating whitespace and other runs.
     */
    static TextToken[] tokenize(final String text) {
        final List<TextToken> tokens = new ArrayList<>();
        int start = 0;
        for (int i = 1; i <= text.length(); i++) {
            final boolean whitespace = Character.isWhitespace(text.charAt(start));
            if (i == text.length() || Character.isWhitespace(text.charAt(i)) != whitespace) {
                tokens.add(new TextToken(whitespace, text.substring(start, i)));
                start = i;
            }
        }
        return tokens.toArray(TextToken[]::new);
    }
}
