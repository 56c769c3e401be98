/*
 * Lets the caller decide how the two sides read by createViewContents become one ContentsPair. It
 * receives both texts, which sides may be edited, an error text, the file attributes and several
 * descriptions of line endings.
 */
package talvatra;

import org.jetbrains.annotations.Nullable;

/**
 * Builds the ContentsPair from both sides read by AbstractChangesModel.createViewContents. Handed
 * in by the caller.
 */
interface ContentsPairFactory
{
   ContentsPair createFileContents(SideText leftText, SideText rightText,
                                   boolean leftEditable, boolean rightEditable,
                                   @Nullable String error,
                                   @Nullable com.syntevo.q.io.FileAttributes left, @Nullable com.syntevo.q.io.FileAttributes right,
                                   @Nullable com.syntevo.q.io.LineEnding leftEnding, @Nullable com.syntevo.q.io.LineEnding rightEnding,
                                   com.syntevo.q.io.LineEndings leftLineEndings, com.syntevo.q.io.LineEndings rightLineEndings,
                                   com.syntevo.q.io.LineEndings leftRestrictedLineEndings, com.syntevo.q.io.LineEndings rightRestrictedLineEndings,
                                   @Nullable com.syntevo.q.io.LineEndings leftIgnoreEndings, @Nullable com.syntevo.q.io.LineEndings rightIgnoreEndings,
                                   boolean isCompletedMerge);
}
