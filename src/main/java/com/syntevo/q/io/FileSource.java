package com.syntevo.q.io;

import org.jetbrains.annotations.Nullable;

/**
 * Content that is read in place of a file's own, with a line limit (0 or less: none).
 */
public final class FileSource
{
   private final byte[] content;
   private final int maxLines;

   public FileSource(final byte[] content) {
      this(content, 0);
   }

   private FileSource(final byte[] content, final int maxLines) {
      this.content = content;
      this.maxLines = maxLines;
   }

   /**
    * The same content with the given line limit; null for null.
    */
   @Nullable
   public static FileSource withLimit(@Nullable final FileSource source, final int maxLines) {
      return source != null ? new FileSource(source.content, maxLines) : null;
   }

   public byte[] getContent() {
      return content;
   }

   public int getMaxLines() {
      return maxLines;
   }
}
