package talvatra;

/**
 * A kind of line mark, such as a bookmark; the model keeps one mark of each kind per side.
 */
final class MarkType
{
   private final String name;

   MarkType(final String name) {
      this.name = name;
   }

   @Override
   public String toString() {
      return name;
   }
}
