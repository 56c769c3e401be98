package talvatra;

/**
 * Makes strings readable in diagnostics.
 */
final class DebugStrings
{
   private DebugStrings() {
   }

   /**
    * Writes backslashes, line breaks and tabs as escape sequences.
    */
   static String escape(final String text) {
      return text.replace("\\", "\\\\").replace("\r", "\\r").replace("\n", "\\n").replace("\t", "\\t");
   }
}
