package talvatra;

import java.util.ArrayList;
import java.util.List;

/**
 * Lines as one layout shows them, in order: each with its text, its metas, its origin (its index
 * in the base sequence) and its line on the left and right side (-1 when it is not on that side).
 */
final class LineSequence
{
   private final int leftSize;
   private final int rightSize;
   private final List<String> texts = new ArrayList<>();
   private final List<Object[]> metas = new ArrayList<>();
   private final List<int[]> lines = new ArrayList<>();

   LineSequence(final int leftSize, final int rightSize) {
      this.leftSize = leftSize;
      this.rightSize = rightSize;
   }

   void add(final int origin, final int leftLine, final int rightLine, final String text, final List metas) {
      this.lines.add(new int[]{origin, leftLine, rightLine});
      this.texts.add(text);
      this.metas.add(metas != null ? metas.toArray() : new Object[0]);
   }

   int size() {
      return texts.size();
   }

   /**
    * The number of left lines that the line numbers of getLeftLine refer to.
    */
   int getLeftSize() {
      return leftSize;
   }

   int getRightSize() {
      return rightSize;
   }

   int getOrigin(final int index) {
      return lines.get(index)[0];
   }

   int getLeftLine(final int index) {
      return lines.get(index)[1];
   }

   int getRightLine(final int index) {
      return lines.get(index)[2];
   }

   String getText(final int index) {
      return texts.get(index);
   }

   Object[] getMetas(final int index) {
      return metas.get(index);
   }
}
