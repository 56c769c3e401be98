/*
 * Turns a pair of texts into what a two-sided changes view displays: it reads both sides, computes
 * a line diff with optional move detection, lays each side out as display rows, and cuts those
 * rows into blocks that pair left and right ranges. UI-thread methods read or toggle the installed
 * state and apply edits, while update and setLineEndingMode run on the compute thread, and
 * ThreadChecker enforces the split. Both kinds share the current ViewState and ContentsState under
 * stateLock. Compute methods snapshot them under the lock, work outside it, then install through
 * setContents, which drops results that a newer install has overtaken.
 */
package talvatra;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Subclasses can override createSide to give a side editable contents; in this class it returns
 * null. The protected update and updateSafely methods are how a subclass feeds new texts in.
 */
public abstract class AbstractChangesModel
{

   /**
    * The line limit is read on each call, both when wrapping a file source and when reading a
    * side, so a change to the preference applies from the next read on.
    */
   private static final com.syntevo.q.core.prop.IntProperty maxLinesPref = new ChangesViewIntProperty();
   /**
    * When false, computeDiff returns no diff as soon as either side is binary. When true, two
    * binary sides are still diffed, but a binary side against a text side is not.
    */
   private static final com.syntevo.q.core.prop.BooleanProperty diffBinaryFilesPref = new ChangesViewBooleanProperty();

   /**
    * Applies the current line-limit preference to a file source. It is the same limit that
    * readFileSide passes when reading a side that is not a completed merge.
    */
   @Nullable
   public static com.syntevo.q.io.FileSource wrapFile(final @Nullable com.syntevo.q.io.FileSource file) {
      return com.syntevo.q.io.FileSource.withLimit(file, maxLinesPref.getInt());
   }

   protected static final Logger log = Logging.getLogger("sc.changesview.model");
   /**
    * Guards the visibility assertions in createChangeSideBlocks. When false, the short-circuit
    * makes those checks pass without scanning any lines.
    */
   private static boolean checksEnabled = true;

   /**
    * Used only for move detection, inside computeDiffResult.
    */
   @NotNull
   private final ContentsFactory contentsFactory;

   /**
    * Source of the whitespace options and the move-detection switch. They are read fresh on
    * construction, in update and in setLineEndingMode rather than being cached here.
    */
   @NotNull
   private final ChangesViewHost host;

   /**
    * Checks the calling thread. UI-access methods read or toggle the installed state, and
    * compute-access methods produce new diffs.
    */
   @NotNull
   private final ThreadChecker threadChecker;

   /**
    * Guards state, contents and contentsHistory; setContents asserts that the caller holds it.
    */
   private final Object stateLock = new Object();
   /**
    * The states replaced by setContents, oldest first, capped at five entries. An install while
    * nothing is current adds nothing.
    */
   private final List/*ContentsState*/ contentsHistory = new LinkedList();

   /**
    * Current view settings. Each change in this class assigns a new ViewState that copies the
    * unchanged fields rather than altering the old one, which lets update and setLineEndingMode
    * keep using their snapshot outside the lock.
    */
   @NotNull
   private ViewState state;

   /**
    * The installed result, or null after clearing or before the first update. It also serves as
    * the ContentsHandle returned by getContents, and applyEdit compares handles against it by
    * identity.
    */
   @Nullable
   private ContentsState contents;

   /**
    * Reads both sides, turning read failures into error texts, and builds the pair without
    * diffing; the diff happens later, in computeContents. The temp-file attributes reach the pair
    * unchanged. isCompletedMerge makes reading use a line limit of 0 and pass no encoding.
    */
   public static ContentsPair createViewContents(@NotNull final ContentsSession session,
                                                 @NotNull final com.syntevo.q.io.InputFile left,
                                                 @NotNull final com.syntevo.q.io.InputFile right,
                                                 @Nullable final com.syntevo.q.io.FileAttributes leftTempFileStat,
                                                 @Nullable final com.syntevo.q.io.FileAttributes rightTempFileStat,
                                                 @Nullable final com.syntevo.q.io.FileSource leftBase,
                                                 @Nullable final com.syntevo.q.io.FileSource rightBase,
                                                 @Nullable final com.syntevo.q.io.LineEndings leftIgnoreEndings,
                                                 @Nullable final com.syntevo.q.io.LineEndings rightIgnoreEndings,
                                                 @Nullable final com.syntevo.q.io.LineEndings leftDefaultEndings,
                                                 @Nullable final com.syntevo.q.io.LineEndings rightDefaultEndings,
                                                 final boolean leftEditable,
                                                 final boolean rightEditable,
                                                 @NotNull final ProgressMonitor monitor,
                                                 @NotNull final ContentsPairFactory contentsPairFactory,
                                                 final boolean isCompletedMerge
   ) throws AbortedException {
      // Left is read before right. An IOException on either side yields an error text instead of
      // ending the call, while an AbortedException from the monitor ends the whole call.
      final SideText leftText = readFileSideSafely(session, left, leftBase, leftIgnoreEndings, monitor, isCompletedMerge);
      final SideText rightText = readFileSideSafely(session, right, rightBase, rightIgnoreEndings, monitor, isCompletedMerge);

      return buildContentsPair(
            leftTempFileStat, rightTempFileStat,
            leftIgnoreEndings, rightIgnoreEndings,
            leftDefaultEndings, rightDefaultEndings,
            leftEditable, rightEditable,
            contentsPairFactory,
            isCompletedMerge,
            leftText, rightText);

   }

   /**
    * Verifies that the blocks tile both sides without gaps. Each block must start where the
    * previous one ended on each side, beginning at 0, and neither range may run backwards or both
    * be empty. For example, (0..3 | 0..3) followed by (3..3 | 3..5) passes, while a following
    * (3..3 | 3..3) or (4..6 | 3..5) throws. Where the last block ends is not checked. The three
    * optional callbacks only enrich the failure message.
    */
   public static void checkBlocks(final List/*List<DiffBlock>*/ blocks,
                                  @Nullable final Function leftLine,
                                  @Nullable final Function rightLine,
                                  @Nullable final Supplier configuration
   ) {
      int leftPrevTo = 0;
      int rightPrevTo = 0;

      for (final Iterator i = blocks.iterator(); i.hasNext(); ) {
         final DiffBlock block = (DiffBlock)i.next();

         final int leftFrom = block.getLeftFrom();
         final int leftTo = block.getLeftTo();
         final int rightFrom = block.getRightFrom();
         final int rightTo = block.getRightTo();

         // The first and third tests check continuity. The second and fourth together allow one
         // side to be empty only when the other grows, so a block whose rightTo is below rightFrom
         // fails even when its left range is non-empty.
         if (leftFrom != leftPrevTo
             || !(leftTo > leftFrom || leftTo == leftFrom && rightTo > rightFrom)
             || rightFrom != rightPrevTo
             || !(rightTo > rightFrom || rightTo == rightFrom && leftTo > leftFrom)) {
            // The message lists every block and marks the offending one with an exclamation mark.
            final StringBuilder message = new StringBuilder();

            message.append("\nBLOCKS");
            for (final Iterator j = blocks.iterator(); j.hasNext(); ) {
               final DiffBlock curr = (DiffBlock)j.next();

               message.append("\n ");
               if (curr == block) {
                  message.append("!");
               }
               message.append("leftFrom=").append(curr.getLeftFrom());
               message.append(";leftTo=").append(curr.getLeftTo());
               message.append(";rightFrom=").append(curr.getRightFrom());
               message.append(";rightTo=").append(curr.getRightTo());
               message.append(";type=").append(curr.getType());
            }

            // Line context is added only when all three callbacks are given. It covers the failing
            // block plus one row before and one after, clipped to the range the last block reaches
            // on that side.
            if (leftLine != null && rightLine != null && configuration != null) {
               message.append("\nLINES");
               final DiffBlock lastBlock = (DiffBlock)blocks.getLast();
               final int leftContextFrom = Math.max(0, leftFrom - 1);
               final int leftContextTo = Math.min(lastBlock.getLeftTo(), leftTo + 1);
               final int rightContextFrom = Math.max(0, rightFrom - 1);
               final int rightContextTo = Math.min(lastBlock.getRightTo(), rightTo + 1);

               for (int k = leftContextFrom; k < leftContextTo; k++) {
                  message.append("\n");
                  message.append("  left ").append(k).append((String)leftLine.apply(k));
               }

               for (int k = rightContextFrom; k < rightContextTo; k++) {
                  message.append("\n");
                  message.append("  right ").append(k).append((String)rightLine.apply(k));
               }

               message.append("\nCONFIGURATION\n");
               message.append((String)configuration.get());
            }

            // Thrown at the first bad block, so later blocks are not examined.
            throw new InvalidBlocksException(message.toString());
         }

         leftPrevTo = leftTo;
         rightPrevTo = rightTo;
      }
   }

   /**
    * Returns null, meaning no line diff, in three cases: either side is unreadable, binary diffing
    * is off and either side is binary, or only one side is binary. Otherwise both sides' hashed
    * lines feed an LCS run that honours the ignored-line mask and comparison mode from the
    * whitespace options, and DiffBuilder turns the result into the diff. The cancel check goes to
    * both steps, so a cancelled monitor surfaces as CancelledException from either.
    */
   @Nullable
   protected static DiffResult computeDiff(
         @NotNull final SideText left,
         @NotNull final SideText right,
         @NotNull final LineEndingMode lineEnding,
         @NotNull final WhitespaceOptions ignoredWhitespaces,
         @NotNull final CancelCheck cancelCheck
   ) throws CancelledException {
      if (left.isUnreadable() || right.isUnreadable()) {
         return null;
      }

      if (!diffBinaryFilesPref.getBoolean()) {
         if (left.isBinary() || right.isBinary()) {
            return null;
         }
      }

      // Past this point both sides are text or, with binary diffing on, both are binary; a binary
      // side is not compared with a text side.
      if (left.isBinary() != right.isBinary()) {
         return null;
      }

      final HashedLines leftHashedLines = left.getHashedLines();
      final HashedLines rightHashedLines = right.getHashedLines();

      final HashPair hashes = new HashPair(leftHashedLines, rightHashedLines);
      final LineMask ignoredLinesMask = ignoredWhitespaces.getIgnoredLines();
      final ComparisonSettings comparisonSettings = ignoredWhitespaces.getComparisonSettings();

      final LcsComputation lcsComputation = new LcsComputation(
            hashes,
            ignoredLinesMask,
            cancelCheck,
            comparisonSettings.getMode()
      );

      final var lcsResult = lcsComputation.compute();

      final boolean applyOptimization = true;

      return DiffBuilder.build(leftHashedLines, rightHashedLines, lineEnding, lcsResult, ignoredWhitespaces, applyOptimization, cancelCheck);
   }

   /**
    * Starts disabled, with line-ending mode None, default display options, and whitespace and
    * move-detection settings taken from the host. Contents stay null until update installs some.
    */
   protected AbstractChangesModel(
         @NotNull final List markTypes,
         @NotNull final ContentsFactory contentsFactory,
         @NotNull final ChangesViewHost host,
         @NotNull final ThreadChecker threadChecker
   ) {
      this.contentsFactory = contentsFactory;
      this.host = host;
      this.threadChecker = threadChecker;

      this.state = new ViewState(
            markTypes,
            host.getWhitespaceOptions(),
            LineEndingMode.None,
            false,
            DisplayOptions.DEFAULT,
            true,
            host.getMoveDetection().isEnabled()
      );
   }

   /**
    * createSideContents calls this only for a side that is flagged editable and whose text exists.
    * Returning null, as this class does, leaves the side without SideContents, which buildContents
    * passes on to the SideFile as a false flag.
    */
   @Nullable
   protected SideContents createSide(
         @NotNull final Side side,
         @NotNull final ContentsPair contentsPair
   ) {
      return null;
   }

   public final boolean isEnabled() {
      threadChecker.checkUiAccess();

      // Read under the lock because update and setLineEndingMode replace state from the compute
      // thread.
      synchronized (stateLock) {
         return state.enabled;
      }
   }

   /**
    * Switches the enabled flag and rebuilds the installed contents around a new display model
    * without recomputing the diff. Returns early when the flag is unchanged. With nothing
    * installed, the new flag is stored but no rebuild happens.
    */
   public final void setEnabled(final boolean enabled) {
      threadChecker.checkUiAccess();

      synchronized (stateLock) {
         if (state.enabled == enabled) {
            return;
         }

         state = new ViewState(
               state.markTypes,
               state.whitespaceOptions,
               state.lineEnding,
               enabled,
               state.displayOptions,
               state.displayOptionsEnabled,
               state.detectMoves
         );

         if (contents == null) {
            return;
         }

         // The current contents are passed as both the previous and the expected state. Line marks
         // therefore carry over when hasSameFiles holds, and the install cannot be dropped as
         // stale. The rebuild runs while the lock is held.
         setContents(
               buildContents(
                     contents.textDiff,
                     contents.contentsPair,
                     contents.differenceFilter,
                     contents.changeList,
                     contents.moves,
                     contents,
                     contents.maxLines,
                     contents.ignoreUpdateWarningIds,
                     contents.leftSideContents,
                     contents.rightSideContents,
                     createDisplayModel(contents, state),
                     state
               ),
               contents
         );
      }
   }

   /**
    * Drops the installed contents unconditionally. Passing null as the expected old state bypasses
    * the staleness check in setContents, and the dropped state still enters the history.
    */
   public void clear() {
      log.info("Clearing contents");

      threadChecker.checkUiAccess();

      synchronized (stateLock) {
         setContents(null, null);
      }
   }

   @Nullable
   public ContentsHandle getContents() {
      threadChecker.checkUiAccess();
      synchronized (stateLock) {
         return contents;
      }
   }

   @NotNull
   public LineEndingMode getLineEndingMode() {
      threadChecker.checkUiAccess();

      synchronized (stateLock) {
         return state.lineEnding;
      }
   }

   /**
    * Applies a text edit to the display model of the installed contents and rebuilds layout and
    * blocks around it, reusing the diff. Returns false and changes nothing when expectedContents
    * is not the very instance installed, for example because an update replaced it after the
    * caller took its handle. The comparison is by identity, so an equal but different state also
    * fails.
    */
   public boolean applyEdit(@NotNull final ContentsHandle expectedContents, final TextEdit newContent, final int line, final int column) {
      threadChecker.checkUiAccess();

      synchronized (stateLock) {
         if (contents == null || contents != expectedContents) {
            return false;
         }

         final DisplayModel model = contents.displayModel.applyEdit(line, column, newContent);
         setContents(
               buildContents(
                     contents.textDiff,
                     contents.contentsPair,
                     contents.differenceFilter,
                     contents.changeList,
                     contents.moves,
                     contents,
                     contents.maxLines,
                     contents.ignoreUpdateWarningIds,
                     contents.leftSideContents,
                     contents.rightSideContents,
                     model,
                     state
               ),
               contents
         );
         return true;
      }
   }

   /**
    * Re-diffs the installed texts when the line-ending mode, the host's whitespace options or its
    * move-detection switch differ from the current state. Returns false when none differ or
    * nothing is installed. The new state is stored even when nothing is installed, so a later
    * update with a null line-ending mode picks it up.
    */
   public final boolean setLineEndingMode(@NotNull final LineEndingMode lineEnding) throws AbortedException {
      threadChecker.checkComputeAccess();

      final ViewState newState;
      final boolean detectMoves;
      final ContentsState oldContents;

      synchronized (stateLock) {
         final WhitespaceOptions whitespaceOptions = host.getWhitespaceOptions();
         detectMoves = host.getMoveDetection().isEnabled();

         // Whitespace options are compared with equals here, whereas update compares them with
         // WhitespaceOptions.same against the installed contents.
         if (whitespaceOptions.equals(state.whitespaceOptions) && lineEnding == state.lineEnding && detectMoves == state.detectMoves) {
            return false;
         }

         newState = new ViewState(
               state.markTypes,
               whitespaceOptions,
               lineEnding,
               state.enabled,
               state.displayOptions,
               state.displayOptionsEnabled,
               detectMoves
         );

         state = newState;
         oldContents = contents;

         if (oldContents == null) {
            return false;
         }
      }

      // A fresh identity object marks this computation. It is passed to move detection and stored
      // in the new contents.
      final Object ignoreUpdateWarningIds = new Object();

      // Runs outside the lock and reuses the installed pair, difference filter and line limit. No
      // mutator is applied, so display edits made through applyEdit are not carried into the new
      // display model.
      final ContentsState newContents = computeContents(
            oldContents.getContentsPair(),
            oldContents.differenceFilter,
            newState,
            oldContents,
            oldContents.maxLines,
            ignoreUpdateWarningIds,
            newState.lineEnding,
            newState.whitespaceOptions,
            null,
            ProgressMonitor.NONE
      );

      // If update or clear installed another state in the meantime, setContents drops this result,
      // yet true is still returned.
      synchronized (stateLock) {
         setContents(newContents, oldContents);
      }
      return true;
   }

   /**
    * Reads a fresh pair from the supplier and, unless it matches what is installed, diffs and
    * installs it. A null supplier clears the contents and reports whether anything was there; a
    * null pair from the supplier installs null. A null line-ending mode falls back to the current
    * one. The host's settings are stored into the state before reading, so they apply even when
    * the recompute is skipped.
    */
   protected final boolean update(
         @Nullable final ContentsSupplier contentsSupplier,
         @NotNull final DifferenceFilter differenceFilter,
         @Nullable final LineEndingMode lineEnding,
         final boolean autoCompile,
         final boolean forceUpdate,
         @NotNull final ProgressMonitor updateMonitor
   ) throws AbortedException {
      threadChecker.checkComputeAccess();

      final boolean detectMoves;
      final ViewState newState;
      final ContentsState oldContents;
      final WhitespaceOptions ignoreWhitespace;
      final LineEndingMode newLineEnding;

      synchronized (stateLock) {
         oldContents = contents;

         if (contentsSupplier == null) {
            final boolean result = contents != null;
            setContents(null, null);
            return result;
         }

         newLineEnding = lineEnding != null ? lineEnding : state.lineEnding;

         ignoreWhitespace = host.getWhitespaceOptions();
         detectMoves = host.getMoveDetection().isEnabled();

         state = new ViewState(
               state.markTypes,
               ignoreWhitespace,
               newLineEnding,
               state.enabled,
               state.displayOptions,
               state.displayOptionsEnabled,
               detectMoves
         );

         newState = state;
      }

      // Reading happens outside the lock; autoCompile is only passed through to the supplier.
      final ContentsPair contentsPair = contentsSupplier.read(autoCompile);
      final ContentsPair oldContentsPair = oldContents != null ? oldContents.getContentsPair() : null;
      // The recompute is skipped when the texts, the key, the error message, the whitespace
      // options, move detection and the line-ending mode all match the installed contents, unless
      // forced.
      if (oldContentsPair != null && contentsPair != null) {
         // errorMessage is compared by reference, so equal messages from two separate reads count
         // as different and force a recompute.
         if (sameContents(contentsPair, oldContentsPair)
             && contentsPair.errorMessage == oldContentsPair.errorMessage
             && WhitespaceOptions.same(oldContents.state.whitespaceOptions, state.whitespaceOptions)
             && oldContents.state.detectMoves == state.detectMoves
             && oldContents.state.lineEnding == newLineEnding
             && !forceUpdate) {
            return false;
         }
      }

      threadChecker.checkComputeAccess();

      final ContentsState newContents;

      if (contentsPair != null) {
         // A new pair starts with line limit 0 and a fresh identity object, unlike
         // setLineEndingMode, which carries the old limit over.
         newContents = computeContents(
               contentsPair,
               differenceFilter,
               newState,
               oldContents,
               0,
               new Object(),
               newLineEnding,
               state.whitespaceOptions,
               null,
               updateMonitor
         );
      }
      else {
         newContents = null;
      }

      log.info("Updating contents to " + newContents);
      synchronized (stateLock) {
         // If the contents changed since the snapshot, setContents drops this result. When there
         // was no snapshot, oldContents is null and the result is installed regardless.
         setContents(newContents, oldContents);
      }
      return true;
   }

   /**
    * Same as update for the checked supplier type. Any IOException is wrapped in
    * UnexpectedException, while AbortedException passes through unchanged.
    */
   protected final boolean updateSafely(@Nullable final CheckedContentsSupplier contentsSupplier,
                                        @NotNull final DifferenceFilter differenceFilter,
                                        @Nullable final LineEndingMode lineEnding,
                                        final boolean autoCompile,
                                        final boolean forceUpdate,
                                        @NotNull final ProgressMonitor updateMonitor
   ) throws AbortedException {
      try {
         // keeps the IOException handler below valid for the compiler
         if (false) {
            throw (IOException)null;
         }
         return update(
               contentsSupplier,
               differenceFilter,
               lineEnding,
               autoCompile,
               forceUpdate,
               updateMonitor
         );
      }

      catch (IOException e) {
         throw new UnexpectedException(e);
      }
   }

   /**
    * Runs the full pipeline for one pair. The steps are the diff and optional moves, per-side
    * inline ranges, per-line metas indexed by line number, the TextDiff, side contents, and a
    * display model that contentsMutator may change; buildContents then produces layout and blocks.
    * A ModelException passes through as is, and any other runtime failure is logged and rethrown
    * as a ModelException carrying the view state. A cancellation arises before the try block and
    * propagates directly.
    */
   private ContentsState computeContents(
         @NotNull final ContentsPair contentsPair,
         @NotNull final DifferenceFilter differenceFilter,
         @NotNull final ViewState state,
         @Nullable final ContentsState previousContents,
         final int maxLines,
         @NotNull final Object ignoreUpdateWarningIds,
         @NotNull final LineEndingMode lineEnding,
         @NotNull final WhitespaceOptions ignoredWhitespaces,
         @Nullable final DisplayModelMutator contentsMutator,
         @NotNull final ProgressMonitor updateMonitor
   ) throws AbortedException {
      threadChecker.checkComputeAccess();

      final DiffData diffData = computeDiffResult(
            contentsPair,
            contentsFactory,
            lineEnding,
            ignoredWhitespaces,
            state.detectMoves,
            ignoreUpdateWarningIds,
            updateMonitor
      );
      final HashedLines leftHashedLinesFromContentsPair = contentsPair.getLeft().getHashedLines();
      final HashedLines rightHashedLinesFromContentsPair = contentsPair.getRight().getHashedLines();

      try {
         // Inline ranges are computed from each side's own lines with the chosen line-ending mode.
         final InlineRange[][] leftIntraLineDiffs = InlineDiffComputer.compute(leftHashedLinesFromContentsPair, lineEnding);
         final InlineRange[][] rightIntraLineDiffs = InlineDiffComputer.compute(rightHashedLinesFromContentsPair, lineEnding);

         final List<ChangeRange> changesList = diffData.getChangeList().getChanges();
         final int leftLinesCount = leftHashedLinesFromContentsPair.size();
         final int rightLinesCount = rightHashedLinesFromContentsPair.size();

         // Arrays with one slot per line of each side; slots without metas stay null. When no diff
         // was made, LineMetas is null and every slot stays null.
         final List[] leftLinesMeta = newListArray(leftLinesCount);
         final List[] rightLinesMeta = newListArray(rightLinesCount);
         final LineMetas lineMetas = diffData.getLineMetas();
         if (lineMetas != null) {
            lineMetas.forEach(
                  (leftLine, lineMeta) -> leftLinesMeta[leftLine] = lineMeta,
                  (rightLine, lineMeta) -> rightLinesMeta[rightLine] = lineMeta,
                  leftLinesCount,
                  rightLinesCount
            );
         }

         // filterDiffs may replace the filter with DifferenceFilter.NONE, and this filtered
         // version is the one stored in the contents.
         final DifferenceFilter filteredDifferenceFilter = filterDiffs(differenceFilter, contentsPair);
         final ChangeList changeList = diffData.getChangeList();

         final TextDiff textDiff = TextDiff.create(
               leftHashedLinesFromContentsPair,
               rightHashedLinesFromContentsPair,
               leftIntraLineDiffs,
               rightIntraLineDiffs,
               changesList,
               leftLinesMeta,
               rightLinesMeta,
               lineEnding,
               filteredDifferenceFilter
         );

         // The TextDiff must reproduce each side's input lines exactly; these assertions compare
         // hashes of its lines with those of the pair.
         Assertions.assertTrue(HashedLines.of(textDiff.getLines(Side.LEFT)).equals(leftHashedLinesFromContentsPair));
         Assertions.assertTrue(HashedLines.of(textDiff.getLines(Side.RIGHT)).equals(rightHashedLinesFromContentsPair));

         final SideContents leftSide = createSideContents(contentsPair, Side.LEFT);
         final SideContents rightSide = createSideContents(contentsPair, Side.RIGHT);

         final DisplayModel displayModel = DisplayModel.create(
               textDiff,
               changesList,
               state.enabled,
               state.displayOptions
         );

         final DisplayModel mutatedDisplayModel =
               contentsMutator == null
               ? displayModel
               : contentsMutator.mutate(textDiff, displayModel);

         return buildContents(
               textDiff,
               contentsPair,
               filteredDifferenceFilter,
               changeList,
               diffData.getMoves(),
               previousContents,
               maxLines,
               ignoreUpdateWarningIds,
               leftSide,
               rightSide,
               mutatedDisplayModel,
               state
         );
      }

      catch (ModelException e) {
         throw e;
      }
      catch (RuntimeException e) {
         log.error("Failure for " + contentsPair);
         throw stateError("computeContents", contentsPair.getLeft().getHashedLines(), contentsPair.getRight().getHashedLines(), state, e);
      }
   }

   /**
    * Installs newContents unless oldContents names a state that is no longer current. Passing null
    * as oldContents skips that check, which clear and a first update rely on. The replaced state
    * is appended to the history, which is trimmed from the front to five entries. Callers must
    * hold stateLock.
    */
   private void setContents(
         @Nullable final ContentsState newContents,
         @Nullable final ContentsState oldContents
   ) {
      Assertions.assertTrue(Thread.holdsLock(stateLock));

      if (log.isDebugEnabled()) {
         // Only a few frames of the caller's stack are logged, for better readability.
         final List<StackTraceElement> callStack = new ArrayList<>(Arrays.asList(new Exception().getStackTrace()));
         // Frame 0 is setContents itself, so it is removed; of the frames after it, at most five
         // callers are kept.
         if (callStack.size() > 1) {
            callStack.remove(0);
         }
         if (callStack.size() > 5) {
            callStack.subList(5, callStack.size()).clear();
         }

         log.debug("Setting contents " + newContents + " [" +
              callStack.stream()
                       .map(element -> {
                          final String className = element.getClassName();
                          // Each frame is printed as simple class name, method and line, and the
                          // frames are joined with commas.
                          return className.substring(className.lastIndexOf(".") + 1) + "."
                                 + element.getMethodName()
                                 + ":" + element.getLineNumber();
                       })
                       .collect(Collectors.joining(",")) + "]");
      }

      if (oldContents != null && oldContents != contents) {
         // Ignore if an old contents should be replaced but the current one differs.
         log.warn("Skipping update of obsolete contents " + oldContents + ", current contents: " + contents);
         return;
      }

      // A null current state is not recorded, so clearing twice adds only one history entry.
      if (contents != null) {
         contentsHistory.add(contents);
      }
      while (contentsHistory.size() > 5) {
         contentsHistory.remove(0);
      }

      contents = newContents;
   }

   /**
    * Returns null for a side whose editable flag is off or whose text does not exist; otherwise
    * defers to createSide.
    */
   @Nullable
   private SideContents createSideContents(
         final ContentsPair contentsPair,
         @NotNull final Side side
   ) {
      if (side.isLeft() && !contentsPair.leftEditable || side.isRight() && !contentsPair.rightEditable) {
         return null;
      }

      final SideText sideText = side.isLeft() ? contentsPair.left : contentsPair.right;
      if (!sideText.exists()) {
         return null;
      }

      return createSide(side, contentsPair);
   }

   /**
    * Settles each side's line ending and editability. A side whose text has no line break at all
    * takes its default ending, failing that the other side's. Left is settled first, so the right
    * side can borrow a default the left just took. Both sides can be editable only when both
    * endings are known. Mixed endings on either side only add an error message here; they do not
    * clear the flags.
    */
   private static ContentsPair buildContentsPair(
         @Nullable final com.syntevo.q.io.FileAttributes left,
         @Nullable final com.syntevo.q.io.FileAttributes right,
         @Nullable final com.syntevo.q.io.LineEndings leftIgnoreEndings,
         @Nullable final com.syntevo.q.io.LineEndings rightIgnoreEndings,
         @Nullable final com.syntevo.q.io.LineEndings leftDefaultEndings,
         @Nullable final com.syntevo.q.io.LineEndings rightDefaultEndings,
         final boolean leftEditable,
         final boolean rightEditable,
         @NotNull final ContentsPairFactory contentsPairFactory,
         final boolean isCompletedMerge,
         final SideText leftText,
         final SideText rightText) {
      // Note: The lineEndings can be different on the two sides.
      final com.syntevo.q.io.LineEndings leftLineEndings = leftText.lineEndings;
      final com.syntevo.q.io.LineEndings rightLineEndings = rightText.lineEndings;

      com.syntevo.q.io.LineEnding leftLineEnding = leftLineEndings.getLineEnding();
      com.syntevo.q.io.LineEnding rightLineEnding = rightLineEndings.getLineEnding();

      if (endsWithoutNewline(leftText)) {
         if (leftLineEnding == null && leftDefaultEndings != null) {
            leftLineEnding = leftDefaultEndings.getLineEnding();
         }
         if (leftLineEnding == null && rightLineEnding != null) {
            // Use the same line ending as the right hand side.
            leftLineEnding = rightLineEnding;
         }
      }

      if (endsWithoutNewline(rightText)) {
         if (rightLineEnding == null && rightDefaultEndings != null) {
            rightLineEnding = rightDefaultEndings.getLineEnding();
         }
         if (rightLineEnding == null && leftLineEnding != null) {
            // Use the same line ending as the left hand side.
            rightLineEnding = leftLineEnding;
         }
      }

      // For example, an empty left text with no default next to a right text with a known ending
      // ends up with both endings known. If neither side yields an ending, neither side can be
      // edited.
      final boolean lineEndingsKnown = leftLineEnding != null && rightLineEnding != null;

      // The message depends on the detected endings, not on the ignore-endings overrides.
      final String error = leftLineEndings == com.syntevo.q.io.LineEndings.MIXED || rightLineEndings == com.syntevo.q.io.LineEndings.MIXED
                           ? "Not editable because of mixed line-endings."
                           : null;

      // An explicit ignore-endings setting takes precedence over the detected endings for the
      // restricted value.
      final com.syntevo.q.io.LineEndings leftRestrictedLineEndings = leftIgnoreEndings != null ? leftIgnoreEndings : leftLineEndings;
      final com.syntevo.q.io.LineEndings rightRestrictedLineEndings = rightIgnoreEndings != null ? rightIgnoreEndings : rightLineEndings;

      // The two flags are true only for a non-binary side whose editable flag is set, when both
      // endings are known.
      return contentsPairFactory.createFileContents(
            leftText, rightText,
            !leftText.binary && lineEndingsKnown && leftEditable,
            !rightText.binary && lineEndingsKnown && rightEditable,
            error,
            left, right,
            leftLineEnding, rightLineEnding,
            leftLineEndings, rightLineEndings,
            leftRestrictedLineEndings, rightRestrictedLineEndings,
            leftIgnoreEndings, rightIgnoreEndings,
            isCompletedMerge
      );
   }

   /**
    * Reads one side as lines, recording the binary, truncated and readable flags and the detected
    * endings; readability is stored inverted, as unreadable. For a completed merge the line limit
    * becomes 0 and no encoding is looked up from the session.
    */
   @NotNull
   private static SideText readFileSide(
         @NotNull final ContentsSession session,
         @NotNull final com.syntevo.q.io.InputFile sideFile,
         @Nullable final com.syntevo.q.io.FileSource sideFakeFile,
         @Nullable final com.syntevo.q.io.LineEndings sideLineEndings,
         @NotNull final ProgressMonitor updateMonitor,
         final boolean isCompletedMerge
   ) throws IOException, AbortedException {
      final int maxLines = isCompletedMerge ? 0 :
                           maxLinesPref.getInt();

      final TextFileContent fileAsLines = TextFileContent.read(
            sideFile,
            sideFakeFile,
            sideLineEndings,
            isCompletedMerge ? null : session.getEncoding(sideFile, sideFakeFile),
            false,
            maxLines,
            updateMonitor
      );

      return new SideText(fileAsLines.getLines(), fileAsLines.isBinary(), fileAsLines.isTruncated(), !fileAsLines.isReadable(), fileAsLines.getLineEndings());
   }

   /**
    * Turns an IOException into a logged error text so the pair can still be built. That text is
    * flagged unreadable, so computeDiff later returns no diff and the pair shows as one unchanged
    * block.
    */
   @NotNull
   private static SideText readFileSideSafely(
         @NotNull final ContentsSession session,
         @NotNull final com.syntevo.q.io.InputFile sideFile,
         @Nullable final com.syntevo.q.io.FileSource sideFakeFile,
         @Nullable final com.syntevo.q.io.LineEndings sideLineEndings,
         @NotNull final ProgressMonitor updateMonitor,
         final boolean isCompletedMerge
   ) throws AbortedException {
      try {
         return readFileSide(session, sideFile, sideFakeFile, sideLineEndings, updateMonitor, isCompletedMerge);
      }
      catch (IOException e) {
         log.error(e.getMessage(), e);
         return errorSide(e);
      }
   }

   /**
    * Three lines ending in the root cause's message, marked unreadable but neither binary nor
    * truncated, with default endings.
    */
   @NotNull
   private static SideText errorSide(final Exception e) {
      final Throwable ex = ExceptionUtil.getRootCause(e);
      return new SideText(
            Arrays.asList("Error reading file\n", "\n", "Details: " + ex.getMessage()),
            false,
            false,
            true,
            com.syntevo.q.io.LineEndings.DEFAULT
      );
   }

   /**
    * Builds the display layout and block structure for a diff that is already computed; it is used
    * both after a fresh diff and when only the display model changed. Left, right and base layouts
    * come from the TextDiff's three sequences. Blocks pairing left and right rows, and
    * one-dimensional blocks over the base rows, are derived from the change list, and moves are
    * attached to both kinds.
    */
   @NotNull
   private static ContentsState buildContents(
         @NotNull final TextDiff textDiff,
         @NotNull final ContentsPair contentsPair,
         @NotNull final DifferenceFilter differenceFilter,
         final ChangeList changeList,
         @NotNull final MoveSet moves,
         @Nullable final ContentsState previousContents,
         final int maxLines,
         @NotNull final Object ignoreUpdateWarningIds,
         @Nullable final SideContents leftSideContents,
         @Nullable final SideContents rightSideContents,
         @NotNull final DisplayModel displayModel,
         @NotNull final ViewState newState) {
      final List/*<ChangeRange>*/ changes = changeList.getChanges();

      final SideText leftInputContents = contentsPair.getLeft();
      final SideText rightInputContents = contentsPair.getRight();

      // hasSameFiles decides whether line marks survive; for a new file pair they start empty with
      // the view's mark types.
      final boolean isSameFiles = previousContents != null && previousContents.contentsPair.hasSameFiles(contentsPair);
      final LineSequence leftSequence = textDiff.getSequence(Side.LEFT);
      final LineSequence rightSequence = textDiff.getSequence(Side.RIGHT);
      final LineSequence baseSequence = textDiff.getBaseSequence();

      // The two flags choose which source-to-row maps get filled: the left layout fills only the
      // left map, the right layout only the right map, and the base layout both.
      final SideLayout leftSide = buildSide(
            leftSequence,
            displayModel,
            isSameFiles ? previousContents.leftFile.lineMarks : new LineMarks(newState.markTypes),
            true,
            false
      );

      final SideLayout rightSide = buildSide(
            rightSequence,
            displayModel,
            isSameFiles ? previousContents.rightFile.lineMarks : new LineMarks(newState.markTypes),
            false,
            true
      );

      final SideLayout baseSide = buildSide(
            baseSequence,
            displayModel,
            isSameFiles ? previousContents.baseFile.lineMarks : new LineMarks(newState.markTypes),
            true,
            true
      );

      // For the left layout, the row map indexed by sequence line must equal the one indexed by
      // left line, so every line of that sequence is a left line in the same order. The right
      // layout is held to the same rule.
      Assertions.assertTrue(Arrays.equals(leftSide.unwrappedToWrapped, leftSide.leftToWrapped));
      Assertions.assertTrue(Arrays.equals(rightSide.unwrappedToWrapped, rightSide.rightToWrapped));

      final List/*<Move>*/ moveList = moves.getMoves();
      // allBlocks tile both sides' rows, unchanged stretches included. changedBlocks keeps the
      // other types only and feeds the line indexes.
      final List<DiffBlock> allBlocks = createChangeSideBlocks(changes, moveList, leftSide, rightSide, () -> newState.toString());
      final List/*<DiffBlock>*/ changedBlocks = allBlocks.stream().filter(block -> block.getType() != BlockType.unchanged).collect(Collectors.toList());

      final List<SequenceBlock>
            baseSequenceBlocks = createSequenceBlocks(changes, moveList, baseSide);
      final List/*<SequenceBlock>*/ changedBaseSequenceBlocks = baseSequenceBlocks.stream().filter(block -> block.getType() != BlockType.unchanged).collect(Collectors.toList());

      // The indexes are sized by display rows, not source lines, because block bounds are row
      // numbers.
      final LineIndex leftChangeIndex = buildLineIndex(changedBlocks, Side.LEFT, leftSide.lines.length);
      final LineIndex rightChangeIndex = buildLineIndex(changedBlocks, Side.RIGHT, rightSide.lines.length);

      // The boolean passed here is whether SideContents exist for this side.
      final SideFile leftFile =
            new SideFile(
                  leftSide.lineTypes,
                  leftSide.lineOrigins,
                  Assertions.assertNotNull(leftSide.wrappedToUnwrapped),
                  Assertions.assertNotNull(leftSide.unwrappedToWrapped),
                  leftSide.lines,
                  leftSide.metas,
                  leftChangeIndex,
                  leftSideContents != null,
                  Side.LEFT,
                  allBlocks,
                  Assertions.assertNotNull(leftSide.lineMarks),
                  textDiff
            );

      final SideFile rightFile =
            new SideFile(
                  rightSide.lineTypes,
                  rightSide.lineOrigins,
                  Assertions.assertNotNull(rightSide.wrappedToUnwrapped),
                  Assertions.assertNotNull(rightSide.unwrappedToWrapped),
                  rightSide.lines,
                  rightSide.metas,
                  rightChangeIndex,
                  rightSideContents != null,
                  Side.RIGHT,
                  allBlocks,
                  Assertions.assertNotNull(rightSide.lineMarks),
                  textDiff
            );

      final BaseFile baseFile = new BaseFile(
            baseSide.lineTypes,
            baseSide.lineOrigins,
            baseSide.wrappedToUnwrapped,
            baseSide.unwrappedToWrapped,
            baseSide.lines,
            baseSide.metas,
            baseSequenceBlocks,
            changedBaseSequenceBlocks,
            Assertions.assertNotNull(baseSide.lineMarks),
            textDiff
      );

      // Each flag is set when either side has it.
      final boolean isBinary =
            leftInputContents.isBinary() || rightInputContents.isBinary();
      final boolean isTruncated =
            leftInputContents.isTruncated() || rightInputContents.isTruncated();
      final boolean isUnreadable =
            leftInputContents.isUnreadable() || rightInputContents.isUnreadable();

      return new ContentsState(
            contentsPair, changeList,
            moves, textDiff.getSummary(),
            textDiff,
            differenceFilter,
            maxLines,
            ignoreUpdateWarningIds,
            isBinary,
            isTruncated,
            isUnreadable,
            contentsPair.isLeftChanged(),
            contentsPair.isRightChanged(),
            contentsPair.isMerge(),
            changedBlocks,
            allBlocks,
            leftFile,
            rightFile,
            baseFile,
            leftSideContents, rightSideContents,
            displayModel, newState
      );
   }

   /**
    * Maps each display row to the changed blocks that cover it. A block with rows registers every
    * row in its range. An empty block registers the row at its position and the row before, so it
    * can be found from either neighbour. For example, an empty range at row 4 of a 10-row side is
    * added at rows 4 and 3, one at row 0 only at row 0, and one at row 10 only at row 9. A null
    * list gives an empty index.
    */
   private static LineIndex buildLineIndex(@Nullable final List/*List<DiffBlock>*/ changedBlocks, @NotNull final Side leftOrRight, final int linesCount) {
      final LineIndex index = LineIndex.create();
      if (changedBlocks == null) {
         return index;
      }

      for (final Iterator i = changedBlocks.iterator(); i.hasNext(); ) {
         final DiffBlock changedBlock = (DiffBlock)i.next();

         final int startLine = changedBlock.getFrom(leftOrRight);
         final int endLine = changedBlock.getTo(leftOrRight);
         Assertions.assertTrue(startLine >= 0 && startLine <= linesCount && endLine >= 0 && endLine <= linesCount);

         if (endLine <= startLine) {
            if (startLine < linesCount) {
               index.add(startLine, changedBlock);
            }
            if (endLine > 0) {
               index.add(endLine - 1, changedBlock);
            }
         }
         else {
            for (int j = startLine; j < endLine; j++) {
               index.add(j, changedBlock);
            }
         }
      }

      return index;
   }

   /**
    * Keeps the filter unless it has entries for a side whose text does not exist, in which case
    * the whole filter is replaced by NONE. For example, a filter with left entries against a
    * missing left file becomes NONE even if its right entries are valid.
    */
   private static DifferenceFilter filterDiffs(@NotNull final DifferenceFilter differenceFilter, @NotNull final ContentsPair contentsPair) {
      if ((contentsPair.left.exists() || differenceFilter.getLeft().isEmpty())
          && (contentsPair.right.exists() || differenceFilter.getRight().isEmpty())) {
         return differenceFilter;
      }
      else {
         return DifferenceFilter.NONE;
      }
   }

   /**
    * True only when the text has no line break at all, that is, it is empty or it is a single line
    * without an ending. A longer text whose last line lacks an ending returns false.
    */
   private static boolean endsWithoutNewline(final SideText text) {
      final HashedLines hashesOfLines = text.getHashedLines();
      return hashesOfLines.isEmpty() || hashesOfLines.size() == 1 && !com.syntevo.q.io.LineEndings.containsLineEnding(hashesOfLines.getLine(0));
   }

   /**
    * Compares lines with equals plus the three flags; detected line endings are not part of the
    * comparison.
    */
   private static boolean sameLayout(final SideText text1, final SideText text2) {
      return
            text1.lines.equals(text2.lines)
            && text1.isBinary() == text2.isBinary()
            && text1.isTruncated() == text2.isTruncated()
            && text1.isUnreadable() == text2.isUnreadable();
   }

   /**
    * Pairs match when their keys are equal, null included, and both sides match by sameLayout.
    */
   private static boolean sameContents(final ContentsPair pair1, final ContentsPair pair2) {
      if (!Objects.equals(pair1.getKey(), pair2.getKey())) {
         return false;
      }

      return sameLayout(pair1.getLeft(), pair2.getLeft())
             && sameLayout(pair1.getRight(), pair2.getRight());
   }

   /**
    * Runs computeDiff with a cancel check that polls the monitor and, when enabled, detects moves
    * on the result. A cancellation from either step is rethrown as AbortedException. When
    * computeDiff returns null, the ChangeList gets null changes, metas are null and there are no
    * moves, which later yields a single unchanged block over both sides.
    */
   @NotNull
   private static DiffData computeDiffResult(
         @NotNull final ContentsPair contents,
         @NotNull final ContentsFactory contentsFactory,
         @NotNull final LineEndingMode lineEnding,
         @NotNull final WhitespaceOptions ignoredWhitespaces,
         final boolean detectMoves,
         @NotNull final Object ignoreUpdateWarningIds,
         @NotNull final ProgressMonitor updateMonitor
   ) throws AbortedException {
      try {
         // The lambda's argument is ignored; only the monitor's cancelled flag matters.
         final CancelCheck cancelCheck = i -> {
            if (updateMonitor.isCancelled()) {
               throw new CancelledException();
            }
         };
         final DiffResult diff = computeDiff(contents.getLeft(), contents.getRight(), lineEnding, ignoredWhitespaces, cancelCheck);
         if (diff == null) {
            return new DiffData(new ChangeList(null, ignoredWhitespaces), null, MoveSet.NONE);
         }
         final MoveSet moves =
               detectMoves
               ? contentsFactory.detectMoves(ignoreUpdateWarningIds, diff, cancelCheck)
               : MoveSet.NONE;
         return new DiffData(new ChangeList(diff.getChanges(), ignoredWhitespaces), diff.getLineMetas(), moves);
      }
      catch (CancelledException e) {
         throw new AbortedException(e);
      }
   }

   /**
    * Rebuilds a display model from the old diff and changes, using the new state's enabled flag
    * and display options. Edits made through applyEdit are not carried over.
    */
   @NotNull
   private static DisplayModel createDisplayModel(final ContentsState beforeContents, final ViewState afterState) {
      return DisplayModel.create(
            beforeContents.textDiff,
            beforeContents.changeList.getChanges(),
            afterState.enabled,
            afterState.displayOptions
      );
   }

   @NotNull
   private static SideLayout buildSide(
         @NotNull final LineSequence sequence,
         @NotNull final DisplayModel displayModel,
         @Nullable final LineMarks lineMarks,
         final boolean isLeft,
         final boolean isBase
   ) {
      final int linesCount = sequence.size();

      final List/*<LineType>*/ sideLineTypes = new ArrayList();
      final List/*<String>*/ sideLineContents = new ArrayList();
      final List<Integer> sideLineOrigins = new ArrayList<>();
      final List/*<Object>*/ sideLineMetas = new ArrayList();

      final int[] leftToWrapped = isLeft ? newFilledArray(sequence.getLeftSize(), -1) : null;
      final int[] rightToWrapped = isBase ? newFilledArray(sequence.getRightSize(), -1) : null;
      final int[] unwrappedWrappedLineNumbers = newFilledArray(sequence.size(), -1);
      final BitSet unwrappedVisibleLines = new BitSet(linesCount);

      // Start of the pending hidden run, or -1 when the previous line was visible.
      int lastFilteredOutLine = -1;
      // Set once any line meta gets a row; it relaxes the ordering assertions in invertMapping.
      boolean hasMetaRows = false;
      for (int unwrappedLine = 0; unwrappedLine < linesCount; unwrappedLine++) {
         // Visibility is looked up by the sequence line's origin, while all maps here are indexed
         // by position in the sequence.
         final int line = sequence.getOrigin(unwrappedLine);
         final boolean isVisible = displayModel.isVisible(line);
         unwrappedVisibleLines.set(unwrappedLine, isVisible);

         if (!isVisible) {
            if (lastFilteredOutLine == -1) {
               lastFilteredOutLine = unwrappedLine;
            }

            continue;
         }

         final boolean isBeforeLastLine =
               unwrappedLine < linesCount - 1;
         // A pending hidden run is flushed as its placeholder row before the visible line, so the
         // rows stay in sequence order.
         addMetaBlock(
               lastFilteredOutLine, unwrappedLine,
               linesCount,
               sideLineTypes, sideLineOrigins, sideLineContents, sideLineMetas,
               sequence,
               leftToWrapped, rightToWrapped,
               unwrappedWrappedLineNumbers
         );
         lastFilteredOutLine = -1;

         // The row recorded is the current row count, which is the index the text row is about to
         // get.
         recordSide(unwrappedLine, sequence, leftToWrapped, sideLineContents.size(), Side.LEFT);
         recordSide(unwrappedLine, sequence, rightToWrapped, sideLineContents.size(), Side.RIGHT);
         unwrappedWrappedLineNumbers[unwrappedLine] = sideLineContents.size();

         final Object[] lineMetas = sequence.getMetas(unwrappedLine);
         final String lineContent = sequence.getText(unwrappedLine);
         boolean addExtraLineAfterLineContents = false;
         // A line that lacks a line break but has lines after it must be the final line of one
         // side, which the assertion checks. It gets a break appended so that the next row starts
         // on its own line. A line that has metas gets the same treatment, so its meta rows follow
         // on separate lines.
         if (isBeforeLastLine && !endsWithNewline(lineContent)) {
            Assertions.assertTrue(sequence.getLeftLine(unwrappedLine) == -1
                 || sequence.getLeftLine(unwrappedLine) == sequence.getLeftSize() - 1
                 || sequence.getRightLine(unwrappedLine) == -1
                 || sequence.getRightLine(unwrappedLine) == sequence.getRightSize() - 1);
            addExtraLineAfterLineContents = true;
         }
         else if (lineMetas.length > 0 && !endsWithNewline(lineContent)) {
            addExtraLineAfterLineContents = true;
         }
         sideLineTypes.add(LineType.text);
         // Text rows record their origin; meta and placeholder rows record -1.
         sideLineOrigins.add(line);
         appendLine(lineContent, sideLineContents, addExtraLineAfterLineContents);
         sideLineMetas.add(null);
         final int metaCount = lineMetas.length;
         for (int lineMetaIndex = 0; lineMetaIndex < metaCount; lineMetaIndex++) {
            final Object lineMeta = lineMetas[lineMetaIndex];
            sideLineTypes.add(LineType.meta);
            sideLineOrigins.add(-1);
            // Each meta row is an empty line. It ends with a break unless it is the last meta of
            // the last sequence line, so the text gains no break past its final row.
            appendLine("", sideLineContents, lineMetaIndex < metaCount - 1
                                             || unwrappedLine < linesCount - 1);

            sideLineMetas.add(lineMeta);
            hasMetaRows = true;
         }
      }

      // Flushes a hidden run that reaches the end of the sequence; its placeholder gets no break
      // because no lines follow.
      addMetaBlock(
            lastFilteredOutLine,
            linesCount,
            linesCount,
            sideLineTypes,
            sideLineOrigins, sideLineContents, sideLineMetas,
            sequence,
            leftToWrapped, rightToWrapped,
            unwrappedWrappedLineNumbers
      );

      final int count = sideLineContents.size();
      final int[] wrappedUnwrappedLineNumbers = invertMapping(unwrappedWrappedLineNumbers, count, hasMetaRows);

      // Marks are remapped only when some were supplied, and buildContents always supplies them.
      final LineMarks resultLineMarks =
            lineMarks != null ?
            remapMarks(lineMarks, count, unwrappedWrappedLineNumbers, wrappedUnwrappedLineNumbers) :
            null;

      return new SideLayout(
            count,
            (LineType[])sideLineTypes.toArray(LineType[]::new),
            sideLineOrigins.stream().mapToInt(Integer::intValue).toArray(),
            wrappedUnwrappedLineNumbers,
            unwrappedWrappedLineNumbers,
            (String[])sideLineContents.toArray(String[]::new),
            sideLineMetas.toArray(Object[]::new),
            leftToWrapped,
            rightToWrapped,
            unwrappedVisibleLines,
            resultLineMarks
      );
   }

   /**
    * Moves each stored mark onto the new rows. The line is clamped to the last sequence line and
    * mapped to its row. From there it is pushed down at most lineCount steps. For example, a mark
    * with line count 3 on a line at row 5, followed by meta rows 6 and 7, ends on row 7. The
    * original line count is stored, not the reduced one. With no sequence lines, every mark is
    * dropped.
    */
   @NotNull
   private static LineMarks remapMarks(
         @NotNull final LineMarks lineMarks,
         final int wrappedLines,
         @NotNull final int[] unwrappedWrappedLines,
         final int[] wrappedUnwrappedLines
   ) {
      final LineMarks remappedMarks = new LineMarks(lineMarks.markTypes);
      for (final Iterator i = lineMarks.markTypes.iterator(); i.hasNext(); ) {
         final MarkType key = (MarkType)i.next();
         final LineMark lineInfo = lineMarks.get(key);
         if (lineInfo == null || unwrappedWrappedLines.length == 0) {
            continue;
         }

         final int unwrappedLine = Math.min(lineInfo.line, unwrappedWrappedLines.length - 1);
         int wrappedLine = unwrappedWrappedLines[unwrappedLine];
         Assertions.assertTrue(wrappedLine < wrappedLines);

         final int rawLineCount = lineInfo.lineCount;
         int lineCount = rawLineCount;

         // Move the mark down over following wrapped lines that have no unwrapped line.
         while (
               wrappedLine < wrappedUnwrappedLines.length - 1
               && lineCount > 0
               && wrappedUnwrappedLines[wrappedLine + 1] == -1) {
            wrappedLine++;
            lineCount--;
         }

         remappedMarks.put(key, wrappedLine, unwrappedLine, rawLineCount);
      }

      return remappedMarks;
   }

   /**
    * Builds the row-to-sequence-line map. Each row gets the first sequence line mapped to it, so a
    * placeholder row points at the first line of its hidden run, and rows that no line maps to,
    * the rows of line metas, stay -1. The assertions require every sequence line to have a row,
    * rows to advance by at most one per line unless meta rows exist, and mapped lines to increase
    * from row to row.
    */
   private static int[] invertMapping(final int[] unwrappedLineNumbers, final int wrappedLines, final boolean hasMetaRows) {
      final int[] wrappedUnwrappedLineNumbers = newFilledArray(wrappedLines, -1);

      for (int i = 0; i < unwrappedLineNumbers.length; i++) {
         final int wrappedLine = unwrappedLineNumbers[i];
         Assertions.assertTrue(wrappedLine >= 0);
         Assertions.assertTrue(hasMetaRows || i == 0 || unwrappedLineNumbers[i] <= unwrappedLineNumbers[i - 1] + 1);

         if (wrappedUnwrappedLineNumbers[wrappedLine] == -1) {
            wrappedUnwrappedLineNumbers[wrappedLine] = i;
         }
      }

      for (int i = 1; i < wrappedUnwrappedLineNumbers.length; i++) {
         final int unwrappedLine = wrappedUnwrappedLineNumbers[i];
         Assertions.assertTrue(hasMetaRows && unwrappedLine == -1 || unwrappedLine >= 0 && wrappedUnwrappedLineNumbers[i - 1] < unwrappedLine);
      }

      return wrappedUnwrappedLineNumbers;
   }

   /**
    * Records the row of the side line behind a sequence line, provided the layout tracks that side
    * and the sequence line exists on it. Each side line may be recorded once; the assertion
    * catches a second sequence line claiming the same side line.
    */
   private static void recordSide(
         final int line,
         @NotNull final LineSequence sideSequence,
         @Nullable final int[] sideToWrapped,
         final int wrappedLine,
         @NotNull final Side side
   ) {
      if (sideToWrapped == null) {
         return;
      }

      if (line < 0 || line >= sideSequence.size()) {
         return;
      }

      final int sideLine = side.isLeft() ? sideSequence.getLeftLine(line) : sideSequence.getRightLine(line);
      // The line does not exist on this side.
      if (sideLine < 0) {
         return;
      }

      Assertions.assertTrue(sideToWrapped[sideLine] == -1);
      sideToWrapped[sideLine] = wrappedLine;
   }

   private static void addMetaBlock(
         final int startLine,
         final int endLine,
         final int linesCount,
         @NotNull final List/*LineType*/ sideLineTypes,
         @NotNull final List/*Integer*/ sideLineOrigins,
         @NotNull final List/*String*/ sideLineContents,
         @NotNull final List/*Object*/ sideLineMetas,
         @NotNull final LineSequence sideSequence,
         @Nullable final int[] leftToWrapped, @Nullable final int[] rightToWrapped,
         @NotNull final int[] unwrappedWrappedLineNumbers) {
      if (startLine == -1 || endLine - startLine < 1) {
         return;
      }

      // The placeholder ends with a break only if sequence lines follow it.
      final boolean hasFollowingLines = endLine < linesCount;

      final int wrappedLine = sideLineContents.size();
      if (leftToWrapped != null) {
         for (int unwrappedLine = startLine; unwrappedLine < endLine; unwrappedLine++) {
            final int leftLine = sideSequence.getLeftLine(unwrappedLine);
            if (leftLine >= 0) {
               leftToWrapped[leftLine] = wrappedLine;
            }
         }
      }

      if (rightToWrapped != null) {
         for (int unwrappedLine = startLine; unwrappedLine < endLine; unwrappedLine++) {
            final int rightLine = sideSequence.getRightLine(unwrappedLine);
            if (rightLine >= 0) {
               rightToWrapped[rightLine] = wrappedLine;
            }
         }
      }

      for (int unwrappedLine = startLine; unwrappedLine < endLine; unwrappedLine++) {
         unwrappedWrappedLineNumbers[unwrappedLine] = wrappedLine;
      }

      sideLineTypes.add(LineType.meta);
      sideLineOrigins.add(-1);
      appendLine("", sideLineContents, hasFollowingLines);
      sideLineMetas.add(new FilteredLines(endLine - startLine, startLine, endLine));
   }

   /**
    * True when the string ends with a line feed or a carriage return.
    */
   private static boolean endsWithNewline(final String line) {
      return line.endsWith("\n") || line.endsWith("\r") || line.endsWith("\r\n");
   }

   /**
    * Appends a row and adds a break when more rows follow. The first row gets a line feed, and
    * later rows copy the break of the row before, so a text using carriage-return line feeds keeps
    * them. Without following rows the line is added as given, apart from the carriage-return case
    * below.
    */
   private static void appendLine(
         final String line,
         final List/*String*/ wrappedContents,
         final boolean hasFollowingUnwrappedLines
   ) {
      if (wrappedContents.isEmpty()) {
         if (!hasFollowingUnwrappedLines) {
            wrappedContents.add(line);
         }
         else {
            wrappedContents.add(line + "\n");
         }

         return;
      }

      final String lastLineEnding = TextLines.getLineEnding((String)wrappedContents.getLast());

      if (hasFollowingUnwrappedLines) {
         wrappedContents.add(line + lastLineEnding);
      }
      else if (lastLineEnding.endsWith("\r") && line.equals("\n")) {
         // A separate "\n" after "\r" is replaced by "\r" for SWT StyledText.
         log.warn("Adjusting line from \\n to \\r, to be compatible with SWT StyledText.");
         wrappedContents.add("\r");
      }
      else {
         // A row starting with a line feed after a row ending in a carriage return would read as
         // one break spanning both rows, which this assertion rules out.
         Assertions.assertTrue(!lastLineEnding.endsWith("\r") || !line.startsWith("\n"));
         wrappedContents.add(line);
      }
   }

   /**
    * -1 is the fill used throughout for no row or no line.
    */
   @NotNull
   private static int[] newFilledArray(final int size, final int defaultValue) {
      final int[] result = new int[size];
      Arrays.fill(result, defaultValue);
      return result;
   }

   /**
    * Turns the change list into blocks over the left and right rows, with unchanged blocks for the
    * stretches between and after changes, then verifies them and attaches move segments. Change
    * bounds are inclusive sequence lines, and block bounds are half-open rows. For example, with 6
    * left rows, 7 right rows and one change on rows 2..3 left and 2..4 right, the blocks are
    * unchanged (0..2 | 0..2), modified (2..4 | 2..5) and unchanged (4..6 | 5..7). Null changes
    * give one unchanged block spanning both sides.
    */
   private static List/*<DiffBlock>*/ createChangeSideBlocks(@Nullable final List/*<ChangeRange>*/ changes, @NotNull final List/*<Move>*/ moves,
                                                              final SideLayout leftSide, final SideLayout rightSide,
                                                              final Supplier configuration) {
      final int[] unwrappedLeftLines = leftSide.leftToWrapped;
      final int wrappedLeftLines = leftSide.lineCount;
      final int[] unwrappedRightLines = rightSide.rightToWrapped;
      final int wrappedRightLines = rightSide.lineCount;

      if (changes == null) {
         return Collections.singletonList(
               new DiffBlock(
                     0,
                     0,
                     wrappedLeftLines,
                     0,
                     wrappedRightLines,
                     BlockType.unchanged,
                     null
               )
         );
      }

      final List/*<DiffBlock>*/ sortedBlocks = new ArrayList();
      final IdentityHashMap/*<ChangeRange, DiffBlock>*/ changeToBlock = new IdentityHashMap();

      // Transform change ranges into blocks
      int lastLeftTo = -1;
      // Last row of the previous change on each side, -1 before the first change, so the first gap
      // starts at row 0.
      int lastRightTo = -1;
      int blockId = 0;
      for (final Iterator i = changes.iterator(); i.hasNext(); ) {
         final ChangeRange change = (ChangeRange)i.next();

         // from/to values that always refer to unwrapped lines!
         final int unwrappedLeftFrom = change.getLeftFrom();
         final int unwrappedRightFrom = change.getRightFrom();
         final int unwrappedLeftTo = change.getLeftTo();
         final int unwrappedRightTo = change.getRightTo();

         // Check if all changed lines are visible
         Assertions.check(
               !checksEnabled || allVisible(leftSide, unwrappedLeftFrom, unwrappedLeftTo),
               "createChangeSideBlocks.leftCompactResultVisibility"
         );
         Assertions.check(
               !checksEnabled || allVisible(rightSide, unwrappedRightFrom, unwrappedRightTo),
               "createChangeSideBlocks.rightCompactResultVisibility"
         );

         // The counts are to - from + 1 because change bounds are inclusive; a side with no lines
         // has to equal to from - 1, giving a count of 0.
         final int unwrappedLeftLineCount = unwrappedLeftTo - unwrappedLeftFrom + 1;
         final int unwrappedRightLineCount = unwrappedRightTo - unwrappedRightFrom + 1;

         // mapIndex lets a start equal to the line count stand for the end of the side. For
         // example, an insertion after the last left line maps to the left row count.
         final int leftFrom = mapIndex(unwrappedLeftFrom, unwrappedLeftLines, wrappedLeftLines);
         final int rightFrom = mapIndex(unwrappedRightFrom, unwrappedRightLines, wrappedRightLines);
         Assertions.assertTrue(leftFrom >= 0 && rightFrom >= 0);

         // findEnd returns the last row of the change, including meta rows trailing its last line.
         // For an empty side it returns the row before the start, so the exclusive end to + 1
         // equals the start.
         final int leftTo = findEnd(unwrappedLeftFrom, unwrappedLeftTo, leftFrom, unwrappedLeftLines, leftSide.wrappedToUnwrapped);
         final int rightTo = findEnd(unwrappedRightFrom, unwrappedRightTo, rightFrom, unwrappedRightLines, rightSide.wrappedToUnwrapped);
         Assertions.assertTrue((leftTo >= 0 || leftTo == -1 && unwrappedLeftTo < unwrappedLeftFrom)
              && (rightTo >= 0 || rightTo == -1 && unwrappedRightTo < unwrappedRightFrom));

         // Create a block for unchanged region between changes
         if (leftFrom > lastLeftTo + 1) {
            // A right start at or before the previous change's last right row would make the
            // unchanged block's right range run backwards, so a ModelException carrying the bounds
            // is thrown.
            if (rightFrom <= lastRightTo) {
               throw new ModelException(
                     "rightFrom > lastRight: leftFrom=" + leftFrom
                     + ";leftTo=" + leftTo
                     + ";rightFrom=" + rightFrom
                     + ";rightTo=" + rightTo
                     + ";lastLeft=" + lastLeftTo
                     + ";lastRight=" + lastRightTo
               );
            }

            final DiffBlock unchangedBlock = new DiffBlock(
                  blockId++,
                  lastLeftTo + 1,
                  leftFrom,
                  lastRightTo + 1,
                  rightFrom,
                  BlockType.unchanged,
                  null
            );
            sortedBlocks.add(unchangedBlock);
         }

         final BlockType changeType;
         if (unwrappedLeftLineCount == 0) {
            // A change with no lines on either side trips this assertion.
            Assertions.assertTrue(unwrappedRightLineCount > 0);
            changeType = BlockType.added;
         }
         else if (unwrappedRightLineCount == 0) {
            changeType = BlockType.removed;
         }
         else {
            changeType = BlockType.modified;
         }

         final DiffBlock diffBlock = new DiffBlock(
               blockId++,
               leftFrom,
               leftTo + 1,
               rightFrom,
               rightTo + 1,
               changeType,
               wrapChangeBlock(change)
         );
         sortedBlocks.add(diffBlock);
         // changeToBlock lets attachMoves find, by identity, the block made for each change.
         changeToBlock.put(change, diffBlock);
         lastLeftTo = leftTo;
         lastRightTo = rightTo;
      }

      // Add last unchanged block
      if (lastLeftTo < wrappedLeftLines - 1) {
         // A trailing unchanged block is added only when both sides have rows left after the last
         // change.
         if (lastRightTo < wrappedRightLines - 1) {
            final DiffBlock lastBlock = new DiffBlock(
                  blockId,
                  lastLeftTo + 1,
                  wrappedLeftLines,
                  lastRightTo + 1,
                  wrappedRightLines,
                  BlockType.unchanged,
                  null
            );
            sortedBlocks.add(lastBlock);
         }
         else {
            // Otherwise the left text must end with an extra empty line.
            final boolean hasExtraLine = "".equals(leftSide.lines[leftSide.lines.length - 1]);
            Assertions.assertTrue(lastLeftTo == -1 || hasExtraLine);
         }
      }

      // The line printers show each row's sequence line in brackets, a star for rows that carry a
      // meta, and the escaped text. The configuration adds the view state and the raw change
      // bounds. These run only if a check fails.
      checkBlocks(
            sortedBlocks,
            (Function<Integer, String>)leftLine -> "[" + leftSide.wrappedToUnwrapped[leftLine] + (leftSide.metas[leftLine] != null ? "*" : "") + "] " + DebugStrings.escape(leftSide.lines[leftLine]),
            (Function<Integer, String>)rightLine -> "[" + rightSide.wrappedToUnwrapped[rightLine] + (rightSide.metas[rightLine] != null ? "*" : "") + "] " + DebugStrings.escape(rightSide.lines[rightLine]),
            () -> {
               final StringBuilder diff = new StringBuilder();
               diff.append((String)configuration.get());

               diff.append("\nSEQUENCE BLOCKS\n");
               for (final Iterator i = changes.iterator(); i.hasNext(); ) {
                  final ChangeRange change = (ChangeRange)i.next();
                  diff.append("leftFrom=").append(change.getLeftFrom()).append(";leftTo=").append(change.getLeftTo());
                  diff.append(";rightFrom=").append(change.getRightFrom()).append(";rightTo=").append(change.getRightTo());
                  diff.append("\n");
               }
               return diff.toString();
            }
      );

      // attachMoves swaps blocks in place for copies carrying move segments. The bounds stay the
      // same, so the check above still holds.
      attachMoves(sortedBlocks, changeToBlock, moves, leftSide, rightSide);

      return sortedBlocks;
   }

   /**
    * Builds blocks over the base layout's rows, where a change's left lines and right lines are
    * laid out one after the other. Left rows run from from to middle, and right rows from middle
    * to to. For example, left lines on rows 5 and 6 with right lines on rows 7 to 9 give (5, 7,
    * 10). A removal of rows 5 and 6 gives (5, 7, 7), and an addition on rows 7 to 9 gives (7, 7,
    * 10). Null changes give no blocks at all.
    */
   private static List/*<SequenceBlock>*/ createSequenceBlocks(@Nullable final List/*<ChangeRange>*/ changes,
                                                             @NotNull final List/*<Move>*/ moves,
                                                             final SideLayout side
   ) {
      if (changes == null) {
         return Collections.emptyList();
      }

      // Both maps come from the same base layout, leftToWrapped for the change's left lines and
      // rightToWrapped for its right lines.
      final int[] unwrappedLines = side.leftToWrapped;
      final int[] otherUnwrappedLines = side.rightToWrapped;
      final int wrappedLines = side.lineCount;

      final List/*<SequenceBlock>*/ sortedBlocks = new ArrayList();
      final IdentityHashMap/*<ChangeRange, SequenceBlock>*/ changeToBlock = new IdentityHashMap();

      int lastTo = 0;
      int blockId = 0;
      for (final Iterator i = changes.iterator(); i.hasNext(); ) {
         final ChangeRange change = (ChangeRange)i.next();

         final int unwrappedFrom = change.getLeftFrom();
         final int otherUnwrappedFrom = change.getRightFrom();
         // The inclusive ends are clamped to the last line each map covers.
         final int unwrappedTo = Math.min(change.getLeftTo(), unwrappedLines.length - 1);
         final int otherUnwrappedTo = Math.min(change.getRightTo(), otherUnwrappedLines.length - 1);

         final int unwrappedLength = unwrappedTo - unwrappedFrom + 1;
         final int otherUnwrappedLength = otherUnwrappedTo - otherUnwrappedFrom + 1;

         final int from = mapIndex(unwrappedFrom, unwrappedLines, wrappedLines);
         final int otherFrom = mapIndex(otherUnwrappedFrom, otherUnwrappedLines, wrappedLines);
         final int to = findEnd(unwrappedFrom, unwrappedTo, from, unwrappedLines, side.wrappedToUnwrapped);
         final int otherTo = findEnd(otherUnwrappedFrom, otherUnwrappedTo, otherFrom, otherUnwrappedLines, side.wrappedToUnwrapped);

         final int adjustedFrom;
         final int adjustedTo;
         final int otherAdjustedTo;
         final BlockType changeType;

         if (unwrappedLength > 0 && otherUnwrappedLength > 0) {
            Assertions.assertTrue(from < otherTo);
            // In a modified block the right rows must begin immediately after the last left row.
            Assertions.assertTrue(from <= to && to == otherFrom - 1 && otherFrom <= otherTo);

            adjustedFrom = from;
            adjustedTo = otherFrom;
            otherAdjustedTo = otherTo + 1;
            changeType = BlockType.modified;
         }
         else if (unwrappedLength > 0 && otherUnwrappedLength == 0) {
            Assertions.assertTrue(from <= to);
            Assertions.assertTrue(otherFrom > otherTo);

            adjustedFrom = from;
            adjustedTo = to + 1;
            otherAdjustedTo = to + 1;
            changeType = BlockType.removed;
         }
         else if (unwrappedLength == 0 && otherUnwrappedLength > 0) {
            Assertions.assertTrue(otherFrom <= otherTo);
            Assertions.assertTrue(from > to);

            adjustedFrom = otherFrom;
            adjustedTo = otherFrom;
            otherAdjustedTo = otherTo + 1;
            changeType = BlockType.added;
         }
         else {
            // A change empty on both sides has no block shape and is rejected.
            throw new UnexpectedException();
         }

         // Gaps become unchanged blocks whose from and middle are both the previous end, so their
         // first part is empty.
         if (adjustedFrom > lastTo) {
            final SequenceBlock unchangedBlock = new SequenceBlock(
                  blockId++,
                  lastTo,
                  lastTo,
                  adjustedFrom,
                  BlockType.unchanged,
                  null
            );
            sortedBlocks.add(unchangedBlock);
         }

         final SequenceBlock diffBlock = new SequenceBlock(
               blockId++,
               adjustedFrom,
               adjustedTo,
               otherAdjustedTo,
               changeType,
               wrapChangeBlock(change)
         );
         sortedBlocks.add(diffBlock);
         changeToBlock.put(change, diffBlock);
         // The next block starts after this change's right rows.
         lastTo = otherAdjustedTo;
      }

      // A trailing unchanged block covers any rows after the last change. Since lastTo starts at
      // 0, an empty change list leaves one unchanged block over all rows.
      if (lastTo < wrappedLines) {
         final SequenceBlock lastBlock = new SequenceBlock(
               blockId,
               lastTo,
               lastTo,
               wrappedLines,
               BlockType.unchanged,
               null
         );
         sortedBlocks.add(lastBlock);
      }

      attachSingleSideMoves(sortedBlocks, changeToBlock, moves, side);

      return sortedBlocks;
   }

   /**
    * Collects move segments per block and side. Each block that received any segments is then
    * swapped for a copy carrying both sides' segment lists with gaps filled, keeping its id,
    * bounds, type and change. With no moves, the blocks are left as they are.
    */
   private static void attachMoves(@NotNull final List/*DiffBlock*/ blocks,
                                   @NotNull final Map/*ChangeRange, DiffBlock*/ changeToBlock,
                                   @NotNull final List/*<Move>*/ moves,
                                   @NotNull final SideLayout left, @NotNull final SideLayout right
   ) {
      if (moves.isEmpty()) {
         return;
      }

      final Map/*<DiffBlock, List<MoveSegment>>*/ leftMoves = new IdentityHashMap();
      final Map/*<DiffBlock, List<MoveSegment>>*/ rightMoves = new IdentityHashMap();

      // The blocks reached through changeToBlock are the same instances as in blocks, so the
      // identity maps find them.
      forEachMove(changeToBlock, moves, left, right, (block, side, move) -> {
         final Map target = side.isLeft() ? leftMoves : rightMoves;
         ((List)target.computeIfAbsent(block, b -> new ArrayList())).add(move);
      });

      // A block with moves on only one side gets an empty list for the other.
      for (int i = 0; i < blocks.size(); i++) {
         final DiffBlock origBlock = (DiffBlock)blocks.get(i);

         final List/*<MoveSegment>*/ leftSegments = fillGaps(
               origBlock.getLeftFrom(),
               origBlock.getLeftTo(),
               (List)leftMoves.get(origBlock)
         );
         final List/*<MoveSegment>*/ rightSegments = fillGaps(
               origBlock.getRightFrom(),
               origBlock.getRightTo(),
               (List)rightMoves.get(origBlock)
         );

         if (leftSegments.isEmpty() && rightSegments.isEmpty()) {
            continue;
         }

         final DiffBlock newBlock = new DiffBlock(
               origBlock.getId(),
               origBlock.getLeftFrom(), origBlock.getLeftTo(),
               origBlock.getRightFrom(), origBlock.getRightTo(),
               origBlock.getType(),
               origBlock.getChange(),
               leftSegments, rightSegments
         );
         blocks.set(i, newBlock);
      }
   }

   /**
    * Base-layout variant of attachMoves. The same layout serves as both sides, so segments from a
    * move's left and right lines land in one list per block, filled across the block's whole
    * from..to range.
    */
   private static void attachSingleSideMoves(@NotNull final List/*SequenceBlock*/ blocks,
                                             @NotNull final Map/*ChangeRange, SequenceBlock*/ changeToBlock,
                                             @NotNull final List/*Move*/ moves,
                                             @NotNull final SideLayout side
   ) {
      if (moves.isEmpty()) {
         return;
      }

      final Map blockToMoves = new IdentityHashMap();
      forEachMove(changeToBlock, moves, side, side, (block, sideType, move) -> ((List)blockToMoves.computeIfAbsent(
            block,
            b -> new ArrayList()
      )).add(move));

      for (int i = 0; i < blocks.size(); i++) {
         final SequenceBlock origBlock = (SequenceBlock)blocks.get(i);
         final List/*<MoveSegment>*/ moveList = fillGaps(
               origBlock.getFrom(), origBlock.getTo(),
               (List)blockToMoves.get(origBlock)
         );
         if (moveList.isEmpty()) {
            continue;
         }

         final SequenceBlock newBlock = new SequenceBlock(
               origBlock.getId(),
               origBlock.getFrom(), origBlock.getMiddle(), origBlock.getTo(),
               origBlock.getType(),
               origBlock.getChange(),
               moveList
         );
         blocks.set(i, newBlock);
      }
   }

   /**
    * Hands each moved side of each move to the consumer together with its block and segment; a
    * side not flagged as moved is skipped.
    */
   private static void forEachMove(@NotNull final Map/*ChangeRange, block*/ changeToBlock,
                                   @NotNull final List/*<Move>*/ moves,
                                   @NotNull final SideLayout left, @NotNull final SideLayout right,
                                   @NotNull final MoveConsumer consumer
   ) {
      for (final Iterator i = moves.iterator(); i.hasNext(); ) {
         final Move move = (Move)i.next();

         // Note: "move" may only move one of two files

         final var leftChange = move.getLeft();
         if (leftChange.isMoved()) {
            emitMoves(changeToBlock, move, Side.LEFT, left, consumer);
         }

         final var rightChange = move.getRight();
         if (rightChange.isMoved()) {
            emitMoves(changeToBlock, move, Side.RIGHT, right, consumer);
         }
      }
   }

   /**
    * Finds the block whose change encloses the moved lines on this side. It then turns those lines
    * into a half-open row range through this side's row map and passes block, side and segment on.
    */
   private static void emitMoves(@NotNull final Map/*ChangeRange, block*/ changeToBlock,
                                 @NotNull final Move move,
                                 @NotNull final Side side,
                                 @NotNull final SideLayout source, @NotNull final MoveConsumer consumer
   ) {
      final MoveSide change = move.getSide(side);
      final Object block = findMatchingValue(changeToBlock, change.getFrom(), change.getTo(), side);
      final int[] unwrappedLines = side.isLeft() ? source.leftToWrapped : source.rightToWrapped;
      consumer.accept(
            block,
            side,
            createMove(
                  computeRange(change.getFrom(), change.getTo(), unwrappedLines, source.lineCount, source.wrappedToUnwrapped),
                  move, side, unwrappedLines
            )
      );
   }

   /**
    * Creates a MOVED segment over the row range, with this side's line metas from the move
    * reindexed by row.
    */
   @NotNull
   private static MoveSegment createMove(@NotNull final LineRange wrapped, @NotNull final Move move, @NotNull final Side fromSide, final int[] unwrappedLines) {
      final MoveSide change = move.getSide(fromSide);
      final int fromLine = change.getFrom();
      final List[] lineMetas = remapLists(move.getLineMetas(), fromSide, fromLine, wrapped, unwrappedLines);

      return new MoveSegment(
            SegmentType.MOVED,
            wrapped.getStart(),
            wrapped.getEnd(),
            move,
            lineMetas
      );
   }

   /**
    * Reindexes per-line metas of the moved lines by row within the wrapped range. Entry i belongs
    * to line firstLine + i, and rows with no line stay null. A null input gives null.
    */
   @Nullable
   private static List[] remapLists(@Nullable final MoveLineMetas original,
                                    @NotNull final Side fromSide,
                                    final int firstLine, @NotNull final LineRange wrapped,
                                    final int[] unwrappedLines
   ) {
      if (original == null) {
         return null;
      }

      final List[] unwrappedLinesList = fromSide.isLeft() ? original.getLeft() : original.getRight();
      final List[] wrappedLinesList = newListArray(wrapped.getEnd() - wrapped.getStart());
      for (int i = 0; i < unwrappedLinesList.length; i++) {
         wrappedLinesList[unwrappedLines[firstLine + i] - wrapped.getStart()] = unwrappedLinesList[i];
      }
      return wrappedLinesList;
   }

   /**
    * Returns the segments sorted by start, with DEFAULT segments inserted for every uncovered
    * stretch between the bounds, so the result tiles the range. For example, bounds 10 and 20 with
    * moves at 12..14 and 16..18 give default 10..12, moved 12..14, default 14..16, moved 16..18
    * and default 18..20. No moves yields an empty list rather than one default segment.
    * Overlapping segments trip the assertion.
    */
   @NotNull
   private static List/*<MoveSegment>*/ fillGaps(final int unwrappedStartLine, final int unwrappedEndLine, @Nullable final List/*<MoveSegment>*/ moves) {
      if (moves == null || moves.isEmpty()) {
         return List.of();
      }

      final List/*<MoveSegment>*/ sorted = new ArrayList(moves);
      sorted.sort(Comparator.comparingInt(MoveSegment::getStart));

      // Each move can gain one gap before it, plus one gap after the last, hence the capacity.
      final List/*<MoveSegment>*/ result = new ArrayList(sorted.size() * 2 + 1);

      int currentLine = unwrappedStartLine;
      for (final Iterator j = sorted.iterator(); j.hasNext(); ) {
         final MoveSegment move = (MoveSegment)j.next();
         Assertions.assertTrue(move.getStart() >= currentLine && move.getEnd() <= unwrappedEndLine);

         if (currentLine < move.getStart()) {
            // add "unchanged" block
            final MoveSegment block = new MoveSegment(
                  SegmentType.DEFAULT,
                  currentLine,
                  move.getStart(),
                  null,
                  null
            );
            result.add(block);
         }

         result.add(move);
         currentLine = move.getEnd();
      }

      if (currentLine < unwrappedEndLine) {
         // add "unchanged" block
         final MoveSegment block = new MoveSegment(
               SegmentType.DEFAULT,
               currentLine,
               unwrappedEndLine,
               null,
               null
         );
         result.add(block);
      }

      return result;
   }

   @NotNull
   private static Object findMatchingValue(@NotNull final Map map, final int from, final int to, @NotNull final Side diffSide) {
      for (final Iterator i = map.entrySet().iterator(); i.hasNext(); ) {
         final Map.Entry entry = (Map.Entry)i.next();
         final ChangeRange key = (ChangeRange)entry.getKey();
         if (!(key.getFrom(diffSide) <= from && to <= key.getTo(diffSide) + 1)) {
            continue;
         }

         return entry.getValue();
      }

      throw new UnexpectedException();
   }

   @NotNull
   private static LineRange computeRange(final int from,
                                         final int to,
                                         @NotNull final int[] unwrappedLines,
                                         final int wrappedLines,
                                         @NotNull final int[] wrappedToUnwrapped) {
      final int lastLine = to - 1;
      final int start = mapIndex(from, unwrappedLines, wrappedLines);
      final int end = findEnd(from, lastLine, start, unwrappedLines, wrappedToUnwrapped) + 1;
      return new LineRange(start, end);
   }

   /**
    * Row of line i, where i equal to the array length stands for the position after the last line
    * and maps to after, the row count.
    */
   private static int mapIndex(final int i, final int[] mapping, final int after) {
      return i == mapping.length ? after : mapping[i];
   }

   /**
    * Returns the last row belonging to the inclusive lines from..to: the row of to, moved down
    * over following rows that map to no line, which are meta rows. An empty range, where to is
    * from - 1, returns the row before fromIdx, so callers adding one get an empty range at
    * fromIdx.
    */
   private static int findEnd(final int from, final int to, final int fromIdx, final int[] unwrappedLines, final int[] wrappedToUnwrapped) {
      Assertions.assertTrue(from <= to + 1);
      if (to < from) {
         return fromIdx - 1;
      }

      int result = unwrappedLines[to];
      while (result < wrappedToUnwrapped.length - 1 && wrappedToUnwrapped[result + 1] == -1) {
         result++;
      }

      return result;
   }

   /**
    * Checks the inclusive range start..end; an empty range counts as visible.
    */
   private static boolean allVisible(final SideLayout side, final int start, final int end) {
      for (int i = start; i <= end; i++) {
         if (!side.visibleLines.get(i)) {
            return false;
         }
      }
      return true;
   }

   @NotNull
   private static ChangeRef wrapChangeBlock(@NotNull final ChangeRange at) {
      return new ChangeRef(at);
   }

   private static List[] newListArray(final int newLength) {
      return new List[newLength];
   }

   /**
    * The message carries the failure type and the view state's string form, and the original
    * exception is kept as the cause.
    */
   private static ModelException stateError(
         final String type,
         final HashedLines hashedLeft,
         final HashedLines hashedRight,
         final ViewState state,
         final RuntimeException e
   ) {
      final StringBuilder sb = new StringBuilder();
      sb.append("state-and-hashes2;");
      sb.append(type);
      sb.append(";configuration=(").append(state).append(")");

      return new ModelException(sb.toString(), e);
   }

}
