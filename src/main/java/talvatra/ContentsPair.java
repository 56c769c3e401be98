package talvatra;

import java.util.Objects;

import org.jetbrains.annotations.Nullable;

/**
 * The two sides to compare, which of them may be edited, and an error text to show. The key
 * tells which files the sides are: pairs with equal keys show the same files.
 */
final class ContentsPair
{
   private final Object key;
   final SideText left;
   final SideText right;
   final boolean leftEditable;
   final boolean rightEditable;
   @Nullable
   final String errorMessage;
   private final boolean leftChanged;
   private final boolean rightChanged;
   private final boolean merge;

   ContentsPair(final Object key, final SideText left, final SideText right, final boolean leftEditable, final boolean rightEditable, @Nullable final String errorMessage,
                final boolean leftChanged, final boolean rightChanged, final boolean merge) {
      this.key = key;
      this.left = left;
      this.right = right;
      this.leftEditable = leftEditable;
      this.rightEditable = rightEditable;
      this.errorMessage = errorMessage;
      this.leftChanged = leftChanged;
      this.rightChanged = rightChanged;
      this.merge = merge;
   }

   Object getKey() {
      return key;
   }

   SideText getLeft() {
      return left;
   }

   SideText getRight() {
      return right;
   }

   boolean hasSameFiles(final ContentsPair other) {
      return Objects.equals(key, other.key);
   }

   boolean isLeftChanged() {
      return leftChanged;
   }

   boolean isRightChanged() {
      return rightChanged;
   }

   boolean isMerge() {
      return merge;
   }

   @Override
   public String toString() {
      return "ContentsPair[" + key + "]";
   }
}
