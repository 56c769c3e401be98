package talvatra;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * The line marks of one layout, at most one of each mark type.
 */
final class LineMarks
{
   final List<MarkType> markTypes;
   private final Map<MarkType, LineMark> marks = new HashMap<>();

   LineMarks(final List<MarkType> markTypes) {
      this.markTypes = markTypes;
   }

   @Nullable
   LineMark get(final MarkType type) {
      return marks.get(type);
   }

   /**
    * Marks rawLineCount lines from the sequence line unwrappedLine on, shown at wrappedLine.
    */
   void put(final MarkType type, final int wrappedLine, final int unwrappedLine, final int rawLineCount) {
      marks.put(type, new LineMark(unwrappedLine, rawLineCount, wrappedLine));
   }
}
