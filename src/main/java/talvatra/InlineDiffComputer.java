package talvatra;

import org.eclipse.swt.SWT;

/**
 * The inline ranges one side's lines get on their own: unless the mode is None, a bold range over
 * each line's ending.
 */
final class InlineDiffComputer
{
   private InlineDiffComputer() {
   }

   static InlineRange[][] compute(final HashedLines lines, final LineEndingMode lineEnding) {
      final InlineRange[][] result = new InlineRange[lines.size()][];
      for (int i = 0; i < result.length; i++) {
         final int contentLength = lines.getContent(i).length();
         final int length = lines.getLine(i).length();
         result[i] = lineEnding == LineEndingMode.None || contentLength == length
                     ? new InlineRange[0]
                     : new InlineRange[]{new InlineRange(contentLength, length, BlockType.modified, SWT.BOLD)};
      }
      return result;
   }
}
