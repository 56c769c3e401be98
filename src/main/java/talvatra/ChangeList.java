package talvatra;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * The changes of a diff and the whitespace options it was computed with. Without a diff the
 * changes are null.
 */
final class ChangeList
{
   @Nullable
   private final List<ChangeRange> changes;
   final WhitespaceOptions whitespaceOptions;

   ChangeList(@Nullable final List<ChangeRange> changes, final WhitespaceOptions whitespaceOptions) {
      this.changes = changes;
      this.whitespaceOptions = whitespaceOptions;
   }

   @Nullable
   List<ChangeRange> getChanges() {
      return changes;
   }
}
