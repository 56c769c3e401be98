package talvatra;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * A block of the base layout: a change's old rows [from, middle) followed by its new rows
 * [middle, to). An unchanged block has from == middle.
 */
final class SequenceBlock
{
   private final int id;
   private final int from;
   private final int middle;
   private final int to;
   private final BlockType type;
   @Nullable
   private final ChangeRef change;
   private final List<MoveSegment> segments;

   SequenceBlock(final int id, final int from, final int middle, final int to, final BlockType type, @Nullable final ChangeRef change) {
      this(id, from, middle, to, type, change, List.of());
   }

   SequenceBlock(final int id, final int from, final int middle, final int to, final BlockType type, @Nullable final ChangeRef change, final List<MoveSegment> segments) {
      this.id = id;
      this.from = from;
      this.middle = middle;
      this.to = to;
      this.type = type;
      this.change = change;
      this.segments = segments;
   }

   int getId() {
      return id;
   }

   int getFrom() {
      return from;
   }

   int getMiddle() {
      return middle;
   }

   int getTo() {
      return to;
   }

   BlockType getType() {
      return type;
   }

   @Nullable
   ChangeRef getChange() {
      return change;
   }

   /**
    * The move segments of both sides, an empty list when none.
    */
   List<MoveSegment> getSegments() {
      return segments;
   }
}
