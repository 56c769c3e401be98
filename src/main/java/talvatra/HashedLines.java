package talvatra;

import java.util.List;

/**
 * The lines of one side, each with its ending, and the hashes of their contents without the
 * endings. Two HashedLines are equal when their lines are.
 */
final class HashedLines
{
   private final List<String> lines;
   private final int[] hashes;

   private HashedLines(final List<String> lines) {
      this.lines = lines;
      this.hashes = new int[lines.size()];
      for (int i = 0; i < hashes.length; i++) {
         hashes[i] = getContent(i).hashCode();
      }
   }

   static HashedLines of(final List<String> lines) {
      return new HashedLines(lines);
   }

   int size() {
      return lines.size();
   }

   boolean isEmpty() {
      return lines.isEmpty();
   }

   List<String> getLines() {
      return lines;
   }

   /**
    * The line with its ending.
    */
   String getLine(final int index) {
      return lines.get(index);
   }

   /**
    * The line without its ending.
    */
   String getContent(final int index) {
      return TextLines.getContent(lines.get(index));
   }

   /**
    * True when the two lines have the same content, endings aside.
    */
   boolean sameContent(final int index, final HashedLines other, final int otherIndex) {
      return hashes[index] == other.hashes[otherIndex] && getContent(index).equals(other.getContent(otherIndex));
   }

   @Override
   public boolean equals(final Object obj) {
      return obj instanceof HashedLines && lines.equals(((HashedLines)obj).lines);
   }

   @Override
   public int hashCode() {
      return lines.hashCode();
   }
}
