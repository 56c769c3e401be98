/*
 * Keeps everything one model update produced in final fields: the input pair, the diff results,
 * the left, right and base layouts and the view state. It is the ContentsHandle that callers get
 * back, so applyEdit can use a held instance to tell whether newer contents were installed since.
 */
package talvatra;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Contents installed in the model: the pair they were computed from, the diff, and the left,
 * right and base layouts with their blocks. isBinary, isTruncated and isUnreadable tell that either
 * side is binary, truncated or unreadable.
 */
final class ContentsState implements ContentsHandle
{
   /**
    * Its key tells which files these contents show; ContentsPair.hasSameFiles compares keys with
    * equals.
    */
   final ContentsPair contentsPair;
   /**
    * Its list of changes is null when there is no diff.
    */
   final ChangeList changeList;
   final MoveSet moves;
   final TextDiff.Summary summary;
   final TextDiff textDiff;
   final DifferenceFilter differenceFilter;
   final int maxLines;
   /**
    * The caller's token for this update, kept as given.
    */
   final Object ignoreUpdateWarningIds;
   /**
    * Each of these three is true when at least one side is binary, truncated or unreadable,
    * respectively.
    */
   final boolean isBinary;
   final boolean isTruncated;
   final boolean isUnreadable;
   final boolean isLeftChanged;
   final boolean isRightChanged;
   final boolean isMerge;
   final List<DiffBlock> changedBlocks;
   final List<DiffBlock> allBlocks;
   final SideFile leftFile;
   final SideFile rightFile;
   final BaseFile baseFile;
   /**
    * May be null, unlike the layout fields above, so readers check it before use.
    */
   @Nullable
   final SideContents leftSideContents;
   @Nullable
   final SideContents rightSideContents;
   final DisplayModel displayModel;
   final ViewState state;

   /**
    * Stores every argument by reference, with no checks or copies, so the lists and arrays stay
    * shared with the caller.
    */
   ContentsState(final ContentsPair contentsPair, final ChangeList changeList, final MoveSet moves, final TextDiff.Summary summary, final TextDiff textDiff,
                 final DifferenceFilter differenceFilter, final int maxLines, final Object ignoreUpdateWarningIds,
                 final boolean isBinary, final boolean isTruncated, final boolean isUnreadable,
                 final boolean isLeftChanged, final boolean isRightChanged, final boolean isMerge,
                 final List<DiffBlock> changedBlocks, final List<DiffBlock> allBlocks, final SideFile leftFile, final SideFile rightFile, final BaseFile baseFile,
                 @Nullable final SideContents leftSideContents, @Nullable final SideContents rightSideContents, final DisplayModel displayModel, final ViewState state) {
      this.contentsPair = contentsPair;
      this.changeList = changeList;
      this.moves = moves;
      this.summary = summary;
      this.textDiff = textDiff;
      this.differenceFilter = differenceFilter;
      this.maxLines = maxLines;
      this.ignoreUpdateWarningIds = ignoreUpdateWarningIds;
      this.isBinary = isBinary;
      this.isTruncated = isTruncated;
      this.isUnreadable = isUnreadable;
      this.isLeftChanged = isLeftChanged;
      this.isRightChanged = isRightChanged;
      this.isMerge = isMerge;
      this.changedBlocks = changedBlocks;
      this.allBlocks = allBlocks;
      this.leftFile = leftFile;
      this.rightFile = rightFile;
      this.baseFile = baseFile;
      this.leftSideContents = leftSideContents;
      this.rightSideContents = rightSideContents;
      this.displayModel = displayModel;
      this.state = state;
   }

   ContentsPair getContentsPair() {
      return contentsPair;
   }

   @Override
   public String toString() {
      // Shows the pair's key and the summary, e.g. "ContentsState[ContentsPair[[a.txt, b.txt]],
      // ...]" for the example's two-path key.
      return "ContentsState[" + contentsPair + ", " + summary + "]";
   }
}
