package talvatra;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.jetbrains.annotations.Nullable;

/**
 * The lines of both sides in the three orders that the layouts show: the left lines, the right
 * lines, and the base sequence, which holds each unchanged line once and each change's left lines
 * followed by its right lines. It also holds each line's inline changes and a summary.
 */
final class TextDiff
{
   /**
    * The added, removed and modified lines: the right lines of added changes, and the left lines
    * of removed and of modified changes.
    */
   static final class Summary
   {
      final int added;
      final int removed;
      final int modified;

      Summary(final int added, final int removed, final int modified) {
         this.added = added;
         this.removed = removed;
         this.modified = modified;
      }

      @Override
      public String toString() {
         return "+" + added + " -" + removed + " ~" + modified;
      }
   }

   private final HashedLines left;
   private final HashedLines right;
   private final LineSequence leftSequence;
   private final LineSequence rightSequence;
   private final LineSequence baseSequence;
   private final List[] leftInlineChanges;
   private final List[] rightInlineChanges;
   private final Summary summary;

   private TextDiff(final HashedLines left, final HashedLines right, final LineSequence leftSequence, final LineSequence rightSequence, final LineSequence baseSequence,
                    final List[] leftInlineChanges, final List[] rightInlineChanges, final Summary summary) {
      this.left = left;
      this.right = right;
      this.leftSequence = leftSequence;
      this.rightSequence = rightSequence;
      this.baseSequence = baseSequence;
      this.leftInlineChanges = leftInlineChanges;
      this.rightInlineChanges = rightInlineChanges;
      this.summary = summary;
   }

   /**
    * Without changes (no diff) the base sequence holds all left lines, then all right lines. For
    * each modified change, its lines are paired in order and each pair gets the character range
    * between their common start and end, and the lines' own inline ranges when their endings
    * differ.
    *
    * @param lineEnding the mode that the inline ranges were computed with
    */
   static TextDiff create(final HashedLines left, final HashedLines right,
                          final InlineRange[][] leftInline, final InlineRange[][] rightInline,
                          @Nullable final List<ChangeRange> changes,
                          final List[] leftLineMetas, final List[] rightLineMetas,
                          final LineEndingMode lineEnding,
                          final DifferenceFilter differenceFilter) {
      final List<ChangeRange> blocks = changes != null ? changes : List.of(new ChangeRange(0, left.size() - 1, 0, right.size() - 1));
      final LineSequence base = new LineSequence(left.size(), right.size());
      final int[] leftOrigins = new int[left.size()];
      final int[] rightOrigins = new int[right.size()];
      final List[] leftInlineChanges = new List[left.size()];
      final List[] rightInlineChanges = new List[right.size()];
      int added = 0;
      int removed = 0;
      int modified = 0;

      int l = 0;
      int r = 0;
      for (final ChangeRange change : blocks) {
         addUnchanged(base, l, change.getLeftFrom(), r, change.getRightFrom(), left, right, leftOrigins, rightOrigins, leftLineMetas, rightLineMetas);
         l = change.getLeftFrom();
         r = change.getRightFrom();
         for (int k = 0; changes != null && k + change.getLeftFrom() <= change.getLeftTo() && k + change.getRightFrom() <= change.getRightTo(); k++) {
            addInlineChanges(change.getLeftFrom() + k, change.getRightFrom() + k, left, right, leftInline, rightInline, leftInlineChanges, rightInlineChanges);
         }
         for (; l <= change.getLeftTo(); l++) {
            leftOrigins[l] = base.size();
            base.add(base.size(), l, -1, left.getLine(l), leftLineMetas[l]);
         }
         for (; r <= change.getRightTo(); r++) {
            rightOrigins[r] = base.size();
            base.add(base.size(), -1, r, right.getLine(r), rightLineMetas[r]);
         }

         final int leftCount = count(differenceFilter.getLeft(), change.getLeftFrom(), change.getLeftTo());
         if (change.getLeftTo() < change.getLeftFrom()) {
            added += count(differenceFilter.getRight(), change.getRightFrom(), change.getRightTo());
         }
         else if (change.getRightTo() < change.getRightFrom()) {
            removed += leftCount;
         }
         else {
            modified += leftCount;
         }
      }
      addUnchanged(base, l, left.size(), r, right.size(), left, right, leftOrigins, rightOrigins, leftLineMetas, rightLineMetas);

      final Summary summary = changes != null ? new Summary(added, removed, modified) : new Summary(0, 0, 0);
      return new TextDiff(left, right, createSideSequence(left, leftOrigins, leftLineMetas, Side.LEFT), createSideSequence(right, rightOrigins, rightLineMetas, Side.RIGHT),
                          base, leftInlineChanges, rightInlineChanges, summary);
   }

   /**
    * Adds the unchanged left lines [l, leftTo) and right lines [r, rightTo), paired in order. Their
    * numbers differ only when blank lines are ignored: a blank line is never paired with one that
    * is not, so a blank line that only one side has goes in alone.
    */
   private static void addUnchanged(final LineSequence base, int l, final int leftTo, int r, final int rightTo, final HashedLines left, final HashedLines right,
                                    final int[] leftOrigins, final int[] rightOrigins, final List[] leftLineMetas, final List[] rightLineMetas) {
      while (l < leftTo || r < rightTo) {
         final boolean leftBlank = l < leftTo && left.getContent(l).isBlank();
         final boolean rightBlank = r < rightTo && right.getContent(r).isBlank();
         final boolean hasLeft = l < leftTo && (r == rightTo || leftBlank || !rightBlank);
         final boolean hasRight = r < rightTo && (l == leftTo || rightBlank || !leftBlank);
         final int origin = base.size();
         base.add(origin, hasLeft ? l : -1, hasRight ? r : -1, hasLeft ? left.getLine(l) : right.getLine(r), hasLeft ? leftLineMetas[l] : rightLineMetas[r]);
         if (hasLeft) {
            leftOrigins[l++] = origin;
         }
         if (hasRight) {
            rightOrigins[r++] = origin;
         }
      }
   }

   private static void addInlineChanges(final int l, final int r, final HashedLines left, final HashedLines right,
                                        final InlineRange[][] leftInline, final InlineRange[][] rightInline,
                                        final List[] leftInlineChanges, final List[] rightInlineChanges) {
      final String leftContent = left.getContent(l);
      final String rightContent = right.getContent(r);
      int prefix = 0;
      while (prefix < leftContent.length() && prefix < rightContent.length() && leftContent.charAt(prefix) == rightContent.charAt(prefix)) {
         prefix++;
      }
      int leftEnd = leftContent.length();
      int rightEnd = rightContent.length();
      while (leftEnd > prefix && rightEnd > prefix && leftContent.charAt(leftEnd - 1) == rightContent.charAt(rightEnd - 1)) {
         leftEnd--;
         rightEnd--;
      }

      final List<InlineRange> leftRanges = new ArrayList<>();
      final List<InlineRange> rightRanges = new ArrayList<>();
      if (leftEnd > prefix || rightEnd > prefix) {
         final BlockType kind = leftEnd == prefix ? BlockType.added : rightEnd == prefix ? BlockType.removed : BlockType.modified;
         leftRanges.add(new InlineRange(prefix, leftEnd, kind, SWT.NORMAL));
         rightRanges.add(new InlineRange(prefix, rightEnd, kind, SWT.NORMAL));
      }
      if (!TextLines.getLineEnding(left.getLine(l)).equals(TextLines.getLineEnding(right.getLine(r)))) {
         leftRanges.addAll(Arrays.asList(leftInline[l]));
         rightRanges.addAll(Arrays.asList(rightInline[r]));
      }
      leftInlineChanges[l] = leftRanges;
      rightInlineChanges[r] = rightRanges;
   }

   private static LineSequence createSideSequence(final HashedLines lines, final int[] origins, final List[] lineMetas, final Side side) {
      final LineSequence sequence = side.isLeft() ? new LineSequence(lines.size(), 0) : new LineSequence(0, lines.size());
      for (int i = 0; i < lines.size(); i++) {
         sequence.add(origins[i], side.isLeft() ? i : -1, side.isRight() ? i : -1, lines.getLine(i), lineMetas[i]);
      }
      return sequence;
   }

   /**
    * The number of lines [from, to] inside the range, all of them when it is empty.
    */
   private static int count(final LineRange range, final int from, final int to) {
      if (range.isEmpty()) {
         return to - from + 1;
      }
      return Math.max(0, Math.min(to + 1, range.getEnd()) - Math.max(from, range.getStart()));
   }

   List<String> getLines(final Side side) {
      return (side.isLeft() ? left : right).getLines();
   }

   LineSequence getSequence(final Side side) {
      return side.isLeft() ? leftSequence : rightSequence;
   }

   LineSequence getBaseSequence() {
      return baseSequence;
   }

   Summary getSummary() {
      return summary;
   }

   /**
    * The InlineRanges of a side's line, null when it has none.
    */
   @Nullable
   List getInlineChanges(final Side side, final int line) {
      return (side.isLeft() ? leftInlineChanges : rightInlineChanges)[line];
   }
}
