package talvatra;

/**
 * A state that should not occur, or an unexpected checked exception rethrown unchecked.
 */
class UnexpectedException extends RuntimeException
{
   UnexpectedException() {
   }

   UnexpectedException(final Throwable cause) {
      super(cause);
   }
}
