package talvatra;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Color;

final class TokenColorizer {
    private TokenColorizer() {
    }

    /**
     * One colour per display column of the tokens, in order. A tab fills up to the next multiple
     * of tabWidth; with tabWidth 2, "a\tb" gives columns a, tab, b.
     */
    static Color[] computeColors(final TextToken[] tokens, final int tabWidth, final ColorScheme scheme) {
        final List<Color> colors = new ArrayList<>();
        for (final TextToken token : tokens) {
            final Color color = scheme.getColor(token);
            for (final char c : token.text.toCharArray()) {
                final int next = c == '\t' && tabWidth > 0 ? (colors.size() / tabWidth + 1) * tabWidth : colors.size() + 1;
                while (colors.size() < next) {
                    colors.add(color);
                }
            }
        }
        return colors.toArray(Color[]::new);
    }
}
