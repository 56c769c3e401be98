package talvatra;

/**
 * How the display model shows only changes: with contextLines unchanged lines around each.
 */
final class DisplayOptions
{
   static final DisplayOptions DEFAULT = new DisplayOptions(3);

   final int contextLines;

   DisplayOptions(final int contextLines) {
      this.contextLines = contextLines;
   }

   @Override
   public String toString() {
      return "context=" + contextLines;
   }
}
