/*
 * Presents one side's slice of a block's rows as a DiffSegment: only MOVED slices count as
 * modified, inner changes come from the per-row lineMetas, and the ranges come from the move, if
 * there is one.
 */
package talvatra;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * A segment of a block's rows [start, end) on one side: MOVED rows of a move, or DEFAULT rows.
 */
final class MoveSegment implements DiffSegment
{
   private final SegmentType type;
   private final int start;
   private final int end;
   @Nullable
   private final Move move;
   @Nullable
   private final List[] lineMetas;

   MoveSegment(final SegmentType type, final int start, final int end, @Nullable final Move move, @Nullable final List[] lineMetas) {
      this.type = type;
      this.start = start;
      this.end = end;
      this.move = move;
      this.lineMetas = lineMetas;
   }

   int getStart() {
      return start;
   }

   int getEnd() {
      return end;
   }

   @Override
   public int getStartLine() {
      return start;
   }

   @Override
   public int getEndLine() {
      return end;
   }

   @Override
   public boolean isModified() {
      return type == SegmentType.MOVED;
   }

   @Override
   @Nullable
   public List getInnerChanges(final int line) {
      // lineMetas is indexed from start, so with start 10 row 12 reads entry 2, and rows outside
      // [start, end) or a null array give null.
      return lineMetas != null && line >= start && line < end ? lineMetas[line - start] : null;
   }

   @Override
   @Nullable
   public RangePair getRanges() {
      if (move == null) {
         return null;
      }
      // Both ranges are half-open, taken from each move side's [from, to).
      return new RangePair(new LineRange(move.getLeft().getFrom(), move.getLeft().getTo()),
                           new LineRange(move.getRight().getFrom(), move.getRight().getTo()));
   }
}
