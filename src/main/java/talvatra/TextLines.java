package talvatra;

/**
 * Helpers for lines that keep their endings.
 */
final class TextLines
{
   private TextLines() {
   }

   /**
    * The line's ending: "\r\n", "\n", "\r", or "" when it has none.
    */
   static String getLineEnding(final String line) {
      if (line.endsWith("\r\n")) {
         return "\r\n";
      }
      if (line.endsWith("\n") || line.endsWith("\r")) {
         return line.substring(line.length() - 1);
      }
      return "";
   }

   /**
    * The line without its ending.
    */
   static String getContent(final String line) {
      return line.substring(0, line.length() - getLineEnding(line).length());
   }
}
