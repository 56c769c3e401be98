/*
 * Holds the base sequence's layout in final fields that are set once by the constructor and never
 * reassigned.
 */
package talvatra;

import java.util.List;

/**
 * The layout of the base sequence, see SideLayout for the arrays; changedBlocks are the blocks
 * that are not unchanged.
 */
final class BaseFile
{
   final LineType[] lineTypes;
   final int[] lineOrigins;
   final int[] wrappedToUnwrapped;
   final int[] unwrappedToWrapped;
   final String[] lines;
   final Object[] metas;
   final List<SequenceBlock> blocks;
   final List<SequenceBlock> changedBlocks;
   final LineMarks lineMarks;
   final TextDiff textDiff;

   /**
    * Each array and list is kept by reference, not copied, so a later change the caller makes to
    * one shows through these fields.
    */
   BaseFile(final LineType[] lineTypes, final int[] lineOrigins, final int[] wrappedToUnwrapped, final int[] unwrappedToWrapped, final String[] lines, final Object[] metas,
            final List<SequenceBlock> blocks, final List<SequenceBlock> changedBlocks, final LineMarks lineMarks, final TextDiff textDiff) {
      this.lineTypes = lineTypes;
      this.lineOrigins = lineOrigins;
      this.wrappedToUnwrapped = wrappedToUnwrapped;
      this.unwrappedToWrapped = unwrappedToWrapped;
      this.lines = lines;
      this.metas = metas;
      this.blocks = blocks;
      this.changedBlocks = changedBlocks;
      this.lineMarks = lineMarks;
      this.textDiff = textDiff;
   }
}
