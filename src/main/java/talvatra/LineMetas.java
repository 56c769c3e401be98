package talvatra;

import java.util.List;
import java.util.function.BiConsumer;

/**
 * The metas of each side's lines: per line a list, or null when it has none.
 */
final class LineMetas
{
   private final List[] left;
   private final List[] right;

   LineMetas(final List[] left, final List[] right) {
      this.left = left;
      this.right = right;
   }

   /**
    * Hands each line below the count that has metas to the side's consumer.
    */
   void forEach(final BiConsumer<Integer, List> leftConsumer, final BiConsumer<Integer, List> rightConsumer, final int leftLinesCount, final int rightLinesCount) {
      forEach(left, leftConsumer, leftLinesCount);
      forEach(right, rightConsumer, rightLinesCount);
   }

   private static void forEach(final List[] metas, final BiConsumer<Integer, List> consumer, final int linesCount) {
      for (int i = 0; i < Math.min(linesCount, metas.length); i++) {
         if (metas[i] != null) {
            consumer.accept(i, metas[i]);
         }
      }
   }
}
