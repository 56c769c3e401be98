package talvatra;

/**
 * The kind of a block, or of an inline range: unchanged, added (only on the right), removed (only
 * on the left) or modified.
 */
enum BlockType
{
   unchanged,
   added,
   removed,
   modified;

   boolean isDeletion() {
      return this == removed;
   }
}
