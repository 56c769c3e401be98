package talvatra;

/**
 * MOVED marks rows of a move; DEFAULT fills the rest of a block.
 */
enum SegmentType
{
   MOVED,
   DEFAULT;
}
