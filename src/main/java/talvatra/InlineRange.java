package talvatra;

/**
 * A changed column range [start, end) in a line, of the given kind; an empty range marks where
 * the other side has text that this side lacks.
 */
final class InlineRange implements InlineChange
{
   private final int start;
   private final int end;
   private final BlockType kind;
   private final int style;

   InlineRange(final int start, final int end, final BlockType kind, final int style) {
      this.start = start;
      this.end = end;
      this.kind = kind;
      this.style = style;
   }

   @Override
   public int getStart() {
      return start;
   }

   @Override
   public int getEnd() {
      return end;
   }

   @Override
   public BlockType getKind() {
      return kind;
   }

   @Override
   public int getStyle() {
      return style;
   }
}
