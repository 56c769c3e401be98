/*
 * Wraps a java.util.logging logger so callers log by level name, and the throwable overload passes
 * the stack trace through at SEVERE.
 */
package talvatra;

import java.util.logging.Level;

/**
 * A thin facade over java.util.logging: debug is FINE, warn is WARNING, error is SEVERE.
 */
final class Logger
{
   private final java.util.logging.Logger logger;

   Logger(final java.util.logging.Logger logger) {
      this.logger = logger;
   }

   void debug(final String message) {
      logger.fine(message);
   }

   void info(final String message) {
      logger.info(message);
   }

   void warn(final String message) {
      logger.warning(message);
   }

   void error(final String message) {
      logger.severe(message);
   }

   void error(final String message, final Throwable throwable) {
      logger.log(Level.SEVERE, message, throwable);
   }

   /**
    * Lets callers skip building debug messages that FINE would drop.
    */
   boolean isDebugEnabled() {
      return logger.isLoggable(Level.FINE);
   }
}
