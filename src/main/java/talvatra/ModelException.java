package talvatra;

/**
 * The model could not lay out a diff.
 */
class ModelException extends RuntimeException
{
   ModelException(final String message) {
      super(message);
   }

   ModelException(final String message, final Throwable cause) {
      super(message, cause);
   }
}
