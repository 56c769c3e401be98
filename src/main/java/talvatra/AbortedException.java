package talvatra;

/**
 * The user or the monitor cancelled a computation.
 */
class AbortedException extends Exception
{
   AbortedException(final Throwable cause) {
      super(cause);
   }
}
