package talvatra;

/**
 * Helpers for exceptions.
 */
final class ExceptionUtil
{
   private ExceptionUtil() {
   }

   /**
    * The last cause in the chain, the throwable itself when it has none.
    */
   static Throwable getRootCause(final Throwable throwable) {
      Throwable result = throwable;
      while (result.getCause() != null && result.getCause() != result) {
         result = result.getCause();
      }
      return result;
   }
}
