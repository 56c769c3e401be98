package talvatra;

import java.io.IOException;
import java.nio.charset.Charset;

import org.jetbrains.annotations.Nullable;

/**
 * Supplies what reading a side needs. Handed in by the caller.
 */
interface ContentsSession
{
   /**
    * The encoding of the file, or null for UTF-8.
    */
   @Nullable
   Charset getEncoding(com.syntevo.q.io.InputFile file, @Nullable com.syntevo.q.io.FileSource source) throws IOException;
}
