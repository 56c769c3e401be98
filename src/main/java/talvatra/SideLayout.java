package talvatra;

import java.util.BitSet;

import org.jetbrains.annotations.Nullable;

/**
 * The rows that AbstractChangesModel.buildSide lays out for one sequence. Per row: its type, its
 * origin (-1 for a meta row), its sequence line (-1 for a meta row), its text and its meta. Per
 * sequence line: its row and whether it is visible. leftToWrapped and rightToWrapped map the
 * side lines to rows, when they were asked for.
 */
final class SideLayout
{
   final int lineCount;
   final LineType[] lineTypes;
   final int[] lineOrigins;
   final int[] wrappedToUnwrapped;
   final int[] unwrappedToWrapped;
   final String[] lines;
   final Object[] metas;
   @Nullable
   final int[] leftToWrapped;
   @Nullable
   final int[] rightToWrapped;
   final BitSet visibleLines;
   @Nullable
   final LineMarks lineMarks;

   SideLayout(final int lineCount, final LineType[] lineTypes, final int[] lineOrigins, final int[] wrappedToUnwrapped, final int[] unwrappedToWrapped,
              final String[] lines, final Object[] metas, @Nullable final int[] leftToWrapped, @Nullable final int[] rightToWrapped,
              final BitSet visibleLines, @Nullable final LineMarks lineMarks) {
      this.lineCount = lineCount;
      this.lineTypes = lineTypes;
      this.lineOrigins = lineOrigins;
      this.wrappedToUnwrapped = wrappedToUnwrapped;
      this.unwrappedToWrapped = unwrappedToWrapped;
      this.lines = lines;
      this.metas = metas;
      this.leftToWrapped = leftToWrapped;
      this.rightToWrapped = rightToWrapped;
      this.visibleLines = visibleLines;
      this.lineMarks = lineMarks;
   }
}
