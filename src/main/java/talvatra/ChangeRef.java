package talvatra;

/**
 * Refers a block to the ChangeRange it was built from.
 */
final class ChangeRef
{
   final ChangeRange range;

   ChangeRef(final ChangeRange range) {
      this.range = range;
   }
}
