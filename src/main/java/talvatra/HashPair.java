package talvatra;

/**
 * The two sides to diff.
 */
final class HashPair
{
   final HashedLines left;
   final HashedLines right;

   HashPair(final HashedLines left, final HashedLines right) {
      this.left = left;
      this.right = right;
   }
}
