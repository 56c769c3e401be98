/*
 * Holds the two sides' lines, the change ranges found between them and the optional line metas, as
 * DiffBuilder.build returns them. The list is kept as given, not copied.
 */
package talvatra;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * The changes between two sides' lines, and the line metas the diff gave.
 */
final class DiffResult
{
   private final HashedLines left;
   private final HashedLines right;
   private final List<ChangeRange> changes;
   /**
    * Null when no matched pair of lines differed in content.
    */
   @Nullable
   private final LineMetas lineMetas;

   DiffResult(final HashedLines left, final HashedLines right, final List<ChangeRange> changes, @Nullable final LineMetas lineMetas) {
      this.left = left;
      this.right = right;
      this.changes = changes;
      this.lineMetas = lineMetas;
   }

   HashedLines getLeft() {
      return left;
   }

   HashedLines getRight() {
      return right;
   }

   List<ChangeRange> getChanges() {
      return changes;
   }

   @Nullable
   LineMetas getLineMetas() {
      return lineMetas;
   }
}
