package talvatra;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.IntStream;

/**
 * A longest common subsequence of two sides' lines. Lines are compared without their endings, in
 * the comparison mode; masked lines take no part and are never matched.
 */
final class LcsComputation
{
   private final HashPair hashes;
   private final LineMask mask;
   private final CancelCheck cancelCheck;
   private final ComparisonSettings.Mode mode;

   LcsComputation(final HashPair hashes, final LineMask mask, final CancelCheck cancelCheck, final ComparisonSettings.Mode mode) {
      this.hashes = hashes;
      this.mask = mask;
      this.cancelCheck = cancelCheck;
      this.mode = mode;
   }

   /**
    * For each left line the index of its matched right line, or -1. The matches increase.
    */
   int[] compute() throws CancelledException {
      final Map<String, Integer> ids = new HashMap<>();
      final int[] leftLines = unmaskedLines(hashes.left);
      final int[] rightLines = unmaskedLines(hashes.right);
      final int[] left = toIds(hashes.left, leftLines, ids);
      final int[] right = toIds(hashes.right, rightLines, ids);
      final int[] result = new int[hashes.left.size()];
      Arrays.fill(result, -1);

      int prefix = 0;
      while (prefix < left.length && prefix < right.length && left[prefix] == right[prefix]) {
         result[leftLines[prefix]] = rightLines[prefix];
         prefix++;
      }
      int suffix = 0;
      while (suffix < left.length - prefix && suffix < right.length - prefix
             && left[left.length - 1 - suffix] == right[right.length - 1 - suffix]) {
         result[leftLines[left.length - 1 - suffix]] = rightLines[right.length - 1 - suffix];
         suffix++;
      }

      // lengths[i][j] is the LCS length of the middle parts from left line i and right line j on.
      final int leftEnd = left.length - suffix;
      final int rightEnd = right.length - suffix;
      if ((long)(leftEnd - prefix + 1) * (rightEnd - prefix + 1) * Integer.BYTES > Runtime.getRuntime().maxMemory() / 2) {
         // The table would take more than half the heap: the middle parts stay one change.
         return result;
      }
      final int[][] lengths = new int[leftEnd - prefix + 1][rightEnd - prefix + 1];
      for (int i = leftEnd - 1; i >= prefix; i--) {
         cancelCheck.check(i);
         for (int j = rightEnd - 1; j >= prefix; j--) {
            lengths[i - prefix][j - prefix] = left[i] == right[j]
                                              ? lengths[i - prefix + 1][j - prefix + 1] + 1
                                              : Math.max(lengths[i - prefix + 1][j - prefix], lengths[i - prefix][j - prefix + 1]);
         }
      }

      int i = prefix;
      int j = prefix;
      while (i < leftEnd && j < rightEnd) {
         if (left[i] == right[j]) {
            result[leftLines[i++]] = rightLines[j++];
         }
         else if (lengths[i - prefix + 1][j - prefix] >= lengths[i - prefix][j - prefix + 1]) {
            i++;
         }
         else {
            j++;
         }
      }
      return result;
   }

   /**
    * The indices of the lines that are not masked.
    */
   private int[] unmaskedLines(final HashedLines lines) {
      return IntStream.range(0, lines.size()).filter(i -> !mask.isMasked(lines.getContent(i))).toArray();
   }

   private int[] toIds(final HashedLines lines, final int[] indices, final Map<String, Integer> ids) {
      final int[] result = new int[indices.length];
      for (int i = 0; i < result.length; i++) {
         result[i] = ids.computeIfAbsent(mode.normalize(lines.getContent(indices[i])), key -> ids.size() + 1);
      }
      return result;
   }
}
