package talvatra;

/**
 * A block list does not tile both sides; see AbstractChangesModel.checkBlocks.
 */
class InvalidBlocksException extends RuntimeException
{
   InvalidBlocksException(final String message) {
      super(message);
   }
}
