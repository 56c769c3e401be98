package talvatra;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * A longest common subsequence of two sides' lines. Lines are compared without their endings, in
 * the comparison mode; masked lines all count as equal to each other.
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
      final int[] left = toIds(hashes.left, ids);
      final int[] right = toIds(hashes.right, ids);
      final int[] result = new int[left.length];
      Arrays.fill(result, -1);

      int prefix = 0;
      while (prefix < left.length && prefix < right.length && left[prefix] == right[prefix]) {
         result[prefix] = prefix;
         prefix++;
      }
      int suffix = 0;
      while (suffix < left.length - prefix && suffix < right.length - prefix
             && left[left.length - 1 - suffix] == right[right.length - 1 - suffix]) {
         result[left.length - 1 - suffix] = right.length - 1 - suffix;
         suffix++;
      }

      // lengths[i][j] is the LCS length of the middle parts from left line i and right line j on.
      final int leftEnd = left.length - suffix;
      final int rightEnd = right.length - suffix;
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
            result[i++] = j++;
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

   private int[] toIds(final HashedLines lines, final Map<String, Integer> ids) {
      final int[] result = new int[lines.size()];
      for (int i = 0; i < result.length; i++) {
         final String content = lines.getContent(i);
         result[i] = mask.isMasked(content) ? 0 : ids.computeIfAbsent(mode.normalize(content), key -> ids.size() + 1);
      }
      return result;
   }
}
