package talvatra;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * The layout of the left or right side as its view shows it: one row per StyledText line, see
 * SideLayout for the arrays. changedLineIndex holds the changed blocks at each row.
 */
final class SideFile implements DiffDocument
{
   final LineType[] lineTypes;
   final int[] lineOrigins;
   final int[] wrappedToUnwrapped;
   final int[] unwrappedToWrapped;
   final String[] lines;
   final Object[] metas;
   private final LineIndex changedLineIndex;
   final boolean editable;
   final Side side;
   final List<DiffBlock> blocks;
   final LineMarks lineMarks;
   private final TextDiff textDiff;

   SideFile(final LineType[] lineTypes, final int[] lineOrigins, final int[] wrappedToUnwrapped, final int[] unwrappedToWrapped, final String[] lines, final Object[] metas,
            final LineIndex changedLineIndex, final boolean editable, final Side side, final List<DiffBlock> blocks, final LineMarks lineMarks, final TextDiff textDiff) {
      this.lineTypes = lineTypes;
      this.lineOrigins = lineOrigins;
      this.wrappedToUnwrapped = wrappedToUnwrapped;
      this.unwrappedToWrapped = unwrappedToWrapped;
      this.lines = lines;
      this.metas = metas;
      this.changedLineIndex = changedLineIndex;
      this.editable = editable;
      this.side = side;
      this.blocks = blocks;
      this.lineMarks = lineMarks;
      this.textDiff = textDiff;
   }

   @Override
   public String getText() {
      return String.join("", lines);
   }

   /**
    * The rows, and the empty line that StyledText shows after a last row that ends with a line
    * break.
    */
   @Override
   public int getLineCount() {
      return lines.length == 0 || !TextLines.getLineEnding(lines[lines.length - 1]).isEmpty() ? lines.length + 1 : lines.length;
   }

   @Override
   public TextToken[] getTokens(final int line) {
      if (line >= lines.length) {
         return new TextToken[0];
      }
      return TextToken.tokenize(TextLines.getContent(lines[line]));
   }

   @Override
   @Nullable
   public List getInnerChanges(final int line) {
      return line < lines.length && wrappedToUnwrapped[line] >= 0 ? textDiff.getInlineChanges(side, wrappedToUnwrapped[line]) : null;
   }

   /**
    * At: the changed block whose rows hold the line. Before: the block with no rows on this side
    * that is placed at the line; after: the one placed right after it.
    */
   @Override
   @Nullable
   public DiffBlock findBlock(final int line, final BlockPosition position) {
      for (final DiffBlock block : changedLineIndex.get(line)) {
         final int from = block.getFrom(side);
         final int to = block.getTo(side);
         final boolean found = switch (position) {
            case at -> from <= line && line < to;
            case before -> from == to && from == line;
            case after -> from == to && from == line + 1;
         };
         if (found) {
            return block;
         }
      }
      return null;
   }

   @Override
   public int getLine(final int row) {
      return row < lines.length && lineTypes[row] == LineType.text ? wrappedToUnwrapped[row] : -1;
   }
}
