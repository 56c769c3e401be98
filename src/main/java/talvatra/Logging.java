/*
 * Each call wraps the named java.util.logging logger in a new Logger.
 */
package talvatra;

/**
 * Hands out Loggers.
 */
final class Logging
{
   private Logging() {
   }

   static Logger getLogger(final String name) {
      return new Logger(java.util.logging.Logger.getLogger(name));
   }
}
