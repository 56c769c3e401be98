package talvatra;

/**
 * Receives a move segment with the block it falls in.
 */
interface MoveConsumer
{
   void accept(Object block, Side side, MoveSegment move);
}
