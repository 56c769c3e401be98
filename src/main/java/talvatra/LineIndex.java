/*
 * Maps each row to the changed blocks added at it, and a row with none gives an empty unmodifiable
 * list.
 */
package talvatra;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The changed blocks at each row.
 */
final class LineIndex
{
   private final Map<Integer, List<DiffBlock>> blocks = new HashMap<>();

   private LineIndex() {
   }

   static LineIndex create() {
      return new LineIndex();
   }

   void add(final int line, final DiffBlock block) {
      // Keeps insertion order, so the same block added twice at one row is listed twice.
      blocks.computeIfAbsent(line, key -> new ArrayList<>()).add(block);
   }

   List<DiffBlock> get(final int line) {
      return blocks.getOrDefault(line, List.of());
   }
}
