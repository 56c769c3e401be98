package talvatra;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * The lines of a file, each with its ending, as read for one side.
 */
final class TextFileContent
{
   private final List<String> lines;
   private final boolean binary;
   private final boolean truncated;
   private final com.syntevo.q.io.LineEndings lineEndings;

   private TextFileContent(final List<String> lines, final boolean binary, final boolean truncated) {
      this.lines = lines;
      this.binary = binary;
      this.truncated = truncated;
      this.lineEndings = detectLineEndings(lines);
   }

   /**
    * Reads the source's content when one is given, else the file's; a missing file reads as no
    * lines, so its side diffs as empty. A NUL byte makes the content binary unless forceText is
    * set. More lines than a positive limit (the source's or maxLines, the smaller) are cut and the
    * content is truncated.
    *
    * @param ignoreEndings the endings the caller ignores; the lines keep their own endings
    * @param encoding      null for UTF-8
    */
   static TextFileContent read(final com.syntevo.q.io.InputFile file,
                               @Nullable final com.syntevo.q.io.FileSource source,
                               @Nullable final com.syntevo.q.io.LineEndings ignoreEndings,
                               @Nullable final Charset encoding,
                               final boolean forceText,
                               final int maxLines,
                               final ProgressMonitor monitor) throws IOException, AbortedException {
      checkCancelled(monitor);
      final byte[] bytes;
      try {
         bytes = source != null ? source.getContent() : Files.readAllBytes(file.getPath());
      }
      catch (NoSuchFileException e) {
         return new TextFileContent(List.of(), false, false);
      }
      checkCancelled(monitor);

      boolean binary = false;
      for (int i = 0; i < bytes.length && !binary && !forceText; i++) {
         binary = bytes[i] == 0;
      }

      final String text = new String(bytes, encoding != null ? encoding : StandardCharsets.UTF_8);
      final int sourceLimit = source != null ? source.getMaxLines() : 0;
      final int limit = sourceLimit > 0 && (maxLines <= 0 || sourceLimit < maxLines) ? sourceLimit : maxLines;
      final List<String> lines = new ArrayList<>();
      int start = 0;
      while (start < text.length() && (limit <= 0 || lines.size() < limit)) {
         int end = start;
         while (end < text.length() && text.charAt(end) != '\n' && text.charAt(end) != '\r') {
            end++;
         }
         if (end < text.length()) {
            end += text.startsWith("\r\n", end) ? 2 : 1;
         }
         lines.add(text.substring(start, end));
         start = end;
      }
      return new TextFileContent(lines, binary, start < text.length());
   }

   private static void checkCancelled(final ProgressMonitor monitor) throws AbortedException {
      if (monitor.isCancelled()) {
         throw new AbortedException(new CancelledException());
      }
   }

   private static com.syntevo.q.io.LineEndings detectLineEndings(final List<String> lines) {
      com.syntevo.q.io.LineEndings result = com.syntevo.q.io.LineEndings.DEFAULT;
      for (final String line : lines) {
         final com.syntevo.q.io.LineEndings ending = switch (TextLines.getLineEnding(line)) {
            case "\n" -> com.syntevo.q.io.LineEndings.LF;
            case "\r\n" -> com.syntevo.q.io.LineEndings.CRLF;
            case "\r" -> com.syntevo.q.io.LineEndings.CR;
            default -> result;
         };
         if (result != com.syntevo.q.io.LineEndings.DEFAULT && ending != result) {
            return com.syntevo.q.io.LineEndings.MIXED;
         }
         result = ending;
      }
      return result;
   }

   List<String> getLines() {
      return lines;
   }

   boolean isBinary() {
      return binary;
   }

   boolean isTruncated() {
      return truncated;
   }

   /**
    * Always true: a missing file reads as no lines and a read error throws.
    */
   boolean isReadable() {
      return true;
   }

   com.syntevo.q.io.LineEndings getLineEndings() {
      return lineEndings;
   }
}
