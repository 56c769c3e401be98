package talvatra;

import org.jetbrains.annotations.Nullable;

/**
 * Reads the contents pair for AbstractChangesModel.update. Handed in by the caller.
 */
interface ContentsSupplier
{
   @Nullable
   ContentsPair read(boolean autoCompile) throws AbortedException;
}
