package talvatra;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * A block of rows on both sides, half-open: [leftFrom, leftTo) and [rightFrom, rightTo). A
 * changed block refers to its ChangeRange and may carry move segments per side.
 */
final class DiffBlock
{
   private final int id;
   private final int leftFrom;
   private final int leftTo;
   private final int rightFrom;
   private final int rightTo;
   private final BlockType type;
   @Nullable
   private final ChangeRef change;
   private final List<MoveSegment> leftSegments;
   private final List<MoveSegment> rightSegments;

   DiffBlock(final int id, final int leftFrom, final int leftTo, final int rightFrom, final int rightTo, final BlockType type, @Nullable final ChangeRef change) {
      this(id, leftFrom, leftTo, rightFrom, rightTo, type, change, List.of(), List.of());
   }

   DiffBlock(final int id, final int leftFrom, final int leftTo, final int rightFrom, final int rightTo, final BlockType type, @Nullable final ChangeRef change,
             final List<MoveSegment> leftSegments, final List<MoveSegment> rightSegments) {
      this.id = id;
      this.leftFrom = leftFrom;
      this.leftTo = leftTo;
      this.rightFrom = rightFrom;
      this.rightTo = rightTo;
      this.type = type;
      this.change = change;
      this.leftSegments = leftSegments;
      this.rightSegments = rightSegments;
   }

   int getId() {
      return id;
   }

   int getLeftFrom() {
      return leftFrom;
   }

   int getLeftTo() {
      return leftTo;
   }

   int getRightFrom() {
      return rightFrom;
   }

   int getRightTo() {
      return rightTo;
   }

   int getFrom(final Side side) {
      return side.isLeft() ? leftFrom : rightFrom;
   }

   int getTo(final Side side) {
      return side.isLeft() ? leftTo : rightTo;
   }

   int getStartLine(final Side side) {
      return getFrom(side);
   }

   int getEndLine(final Side side) {
      return getTo(side);
   }

   BlockType getType() {
      return type;
   }

   @Nullable
   ChangeRef getChange() {
      return change;
   }

   /**
    * The segments attachMoves gave this side, an empty list when none.
    */
   List<MoveSegment> getSegments(final Side side) {
      return side.isLeft() ? leftSegments : rightSegments;
   }

   /**
    * The segment of this side that holds the row, or null.
    */
   @Nullable
   MoveSegment getSegment(final int row, final Side side) {
      for (final MoveSegment segment : getSegments(side)) {
         if (segment.getStart() <= row && row < segment.getEnd()) {
            return segment;
         }
      }
      return null;
   }
}
