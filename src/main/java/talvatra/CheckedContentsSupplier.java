package talvatra;

import java.io.IOException;

import org.jetbrains.annotations.Nullable;

/**
 * A ContentsSupplier whose reading may fail with an IOException. read passes that IOException on
 * unchanged, though ContentsSupplier does not declare it, so that updateSafely can catch it.
 */
interface CheckedContentsSupplier extends ContentsSupplier
{
   @Nullable
   ContentsPair readChecked(boolean autoCompile) throws IOException, AbortedException;

   @Override
   @Nullable
   default ContentsPair read(final boolean autoCompile) throws AbortedException {
      try {
         return readChecked(autoCompile);
      }
      catch (IOException e) {
         throw CheckedContentsSupplier.<RuntimeException>sneakyThrow(e);
      }
   }

   @SuppressWarnings("unchecked")
   private static <E extends Throwable> E sneakyThrow(final Throwable e) throws E {
      throw (E)e;
   }
}
