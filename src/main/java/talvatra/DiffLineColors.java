/*
 * Supplies the colors a DiffTextView uses to paint one side of a diff: the marker colors at the
 * top and bottom edge of each line, the colored inline ranges inside a line, gutter label text and
 * base colors. Each query reads the view's model, side and color set through context, finds the
 * block at or next to the line with findBlock, and picks a color from the block's classification
 * or its intraline segment. With no model loaded, the start, end and segment queries return null
 * or an empty list. When the color set gives null for a required color, throwNullError raises an
 * IllegalStateException.
 */
package talvatra;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class DiffLineColors implements LineColorProvider {
    /**
     * Shared view whose model, side and colors every query reads; the model is null-checked
     * because it may be unset.
     */
    final DiffTextView context;

    public DiffLineColors(final DiffTextView context) {
        this.context = context;
    }

    /**
     * The forText flag is ignored; text and gutter get the same background from the view's colors.
     */
    @Override
    public Color getBackground(final boolean forText) {
        return context.colors.getBackground();
    }

    /**
     * No per-line background here; lines are marked through the start, end and segment colors
     * instead.
     */
    @Override
    public @Nullable Color getLineBackground(final int line) {
        return null;
    }

    /**
     * Color of the boundary at the top of a line. Inside a block, an intraline segment that starts
     * here, or a modified segment that ends here, decides the color. Failing that, the block
     * findBlock reports before the line is used, then the block whose first line this is;
     * otherwise null.
     */
    @Override
    public @Nullable Color getStartColor(final int line, final boolean right) {
        if (context.model == null) {
            return null;
        }

        DiffBlock modification = context.model.findBlock(line, BlockPosition.at);
        if (modification != null) {
            DiffSegment intraline = modification.getSegment(line, context.side);
            if (intraline != null && intraline.getStartLine() == line) {
                return DiffTextViewBase.pickLineColor(context.colors, intraline, resolveChangeColor(modification));
            }
            // Skipped on the block's first line, since no earlier segment of this block can end
            // there.
            if (line > modification.getStartLine(context.side)) {
                DiffSegment previous = modification.getSegment(line - 1, context.side);
                if (previous != null && previous.getEndLine() == line && previous.isModified()) {
                    return resolveChangeColor(modification);
                }
            }
        }

        // A neighboring block found with BlockPosition.before takes precedence over the containing
        // block's own start.
        DiffBlock before = context.model.findBlock(line, BlockPosition.before);
        if (before != null) {
            return getChangeColor(before);
        }
        if (modification != null && modification.getStartLine(context.side) == line) {
            return getChangeColor(modification);
        }
        return null;
    }

    @Override
    public @Nullable Color getEndColor(final int line, final boolean right) {
        if (context.model == null) {
            return null;
        }

        DiffBlock modification = context.model.findBlock(line, BlockPosition.at);
        if (modification != null) {
            DiffSegment intraline = modification.getSegment(line, context.side);
            if (intraline != null && intraline.getEndLine() == line + 1) {
                return DiffTextViewBase.pickLineColor(context.colors, intraline, resolveChangeColor(modification));
            }
        }

        DiffBlock after = context.model.findBlock(line, BlockPosition.after);
        if (after != null) {
            return getChangeColor(after);
        }
        if (modification != null && modification.getEndLine(context.side) == line + 1) {
            return getChangeColor(modification);
        }
        return null;
    }

    /**
     * Turns the line's inline changes into colored ranges, reading them from the intraline segment
     * when it is modified; returns an empty list when there is no model or no changes.
     */
    @Override
    public List getSegments(final int line) {
        if (context.model == null) {
            return Collections.emptyList();
        }

        DiffBlock modification = context.model.findBlock(line, BlockPosition.at);
        DiffSegment intraline = modification != null ? modification.getSegment(line, context.side) : null;
        List<InlineChange> segments = DiffTextViewBase.getLineSegments(context.model, intraline, line);
        if (segments == null) {
            return Collections.emptyList();
        }
        List<ColoredRange> result = new ArrayList<>(segments.size());

        // The right side uses added colors for empty ranges and deleted ranges; the left side uses
        // removed colors.
        Color shortColor = context.side.isRight() ? context.colors.getAddedColor() : context.colors.getRemovedColor();
        Color wholeColor = context.side.isRight() ? context.colors.getAddedTextColor(false) : context.colors.getRemovedTextColor(false);
        Color segmentColor = context.side.isRight() ? context.colors.getAddedTextColor(false) : context.colors.getRemovedTextColor(false);

        for (InlineChange segment : segments) {
            Color fg;
            Color bg;
            // A zero-length range such as 5..5 gets the side's change color as foreground over its
            // text color. Longer ranges use one color for both foreground and background:
            // deletions get the side's text color, every other kind gets the changed text color.
            if (segment.getStart() == segment.getEnd()) {
                fg = shortColor;
                bg = wholeColor;
            } else {
                bg = segment.getKind().isDeletion() ? segmentColor : context.colors.getChangedTextColor(false);
                fg = bg;
            }

            result.add(new ColoredRange(segment.getStart(), segment.getEnd(), fg, bg, segment.getStyle()));
        }

        return result;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    /**
     * Only the left gutter shows text, the line's label; the right gutter gets null.
     */
    @Override
    public @Nullable String getLineText(final DiffStyledText textView, final int line, final boolean left) {
        if (left) {
            return TextUtil.toText(textView.getLineLabel(line));
        }
        return null;
    }

    /**
     * A null from the color set leads to IllegalStateException through throwNullError code 0.
     */
    @Override
    public @NotNull Color getBaseBackground() {
        final Color result = context.colors.getBaseBackground();
        if (result == null) {
            throwNullError(0);
        }
        return result;
    }

    @Override
    public @NotNull Color getBaseForeground() {
        final Color result = context.colors.getBaseForeground();
        if (result == null) {
            throwNullError(1);
        }
        return result;
    }

    private @NotNull Color getChangeColor(@NotNull final DiffBlock change) {
        if (change == null) {
            throwNullError(2);
        }
        return resolveChangeColor(change);
    }

    /**
     * classifyChange can report an added or removed block as modified, so anything that is not
     * added or removed must be modified for the assertion to hold. Example: an added block whose
     * right segments are all modified and contiguous gets the modified color, not the added color.
     */
    @NotNull Color resolveChangeColor(@NotNull final DiffBlock change) {
        if (change == null) {
            throwNullError(3);
        }
        final BlockType type = DiffTextViewBase.classifyChange(change);
        if (type == BlockType.added) {
            final Color result = context.colors.getAddedColor();
            if (result == null) {
                throwNullError(4);
            }
            return result;
        }
        if (type == BlockType.removed) {
            final Color result = context.colors.getRemovedColor();
            if (result == null) {
                throwNullError(5);
            }
            return result;
        }
        Assert.check(type == BlockType.modified);
        final Color result = context.colors.getModifiedColor();
        if (result == null) {
            throwNullError(6);
        }
        return result;
    }

    // Reports a violated @NotNull contract.
    private static void throwNullError(final int n) {
        // Codes 2 and 3 come from null parameters and raise IllegalArgumentException naming
        // argument 0; all other codes come from null color results and raise IllegalStateException
        // with the return-value message.
        String s = "Argument %s for @NotNull parameter must not be null";
        int n2 = 0;
        switch (n) {
            case 2:
            case 3: {
                n2 = 1;
                break;
            }
        }
        Object[] array = new Object[n2];
        switch (n) {
            case 2:
            case 3: {
                array[0] = "0";
                break;
            }
        }
        switch (n) {
            default: {
                s = "@NotNull method must not return null";
                break;
            }
            case 2:
            case 3: {}
        }
        final String format = String.format(s, array);
        RuntimeException ex = null;
        switch (n) {
            default: {
                ex = new IllegalStateException(format);
                break;
            }
            case 2:
            case 3: {
                ex = new IllegalArgumentException(format);
                break;
            }
        }
        throw ex;
    }
}
