/*
 * Consistency checks that throw an IllegalStateException with a fixed message when their condition
 * is false.
 */
package talvatra;

import org.jetbrains.annotations.NotNull;

/**
 * Internal consistency checks. A failed check throws an IllegalStateException.
 */
final class Assertions
{
   private Assertions() {
   }

   static void assertTrue(final boolean condition) {
      check(condition, "Assertion failed");
   }

   /**
    * Returns the very value it checked, so a call can wrap an expression inline.
    */
   @NotNull
   static <T> T assertNotNull(final T value) {
      check(value != null, "Unexpected null");
      return value;
   }

   static void check(final boolean condition, final String message) {
      if (!condition) {
         throw new IllegalStateException(message);
      }
   }
}
