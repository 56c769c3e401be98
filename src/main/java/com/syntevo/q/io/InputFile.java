package com.syntevo.q.io;

import java.nio.file.Path;

/**
 * A file to read one side of a comparison from.
 */
public final class InputFile
{
   private final Path path;

   public InputFile(final Path path) {
      this.path = path;
   }

   public Path getPath() {
      return path;
   }
}
