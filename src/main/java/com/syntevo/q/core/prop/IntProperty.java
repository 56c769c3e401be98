package com.syntevo.q.core.prop;

import org.jetbrains.annotations.Nullable;

/**
 * An int preference described by the QPropDescI on the subclass's extends clause. The value is
 * read from the system properties on every call, so a change takes effect at once.
 */
public class IntProperty
{
   /**
    * The value of the key, else of the first alternate that is set. A missing or non-numeric
    * value gives def; the result is at most max.
    */
   public int getInt() {
      final QPropDescI desc = getClass().getAnnotatedSuperclass().getAnnotation(QPropDescI.class);
      final String value = readValue(desc);
      int result;
      try {
         result = value != null ? Integer.parseInt(value.trim()) : desc.def();
      }
      catch (NumberFormatException e) {
         result = desc.def();
      }
      return Math.min(result, desc.max());
   }

   public int getValue() {
      return getInt();
   }

   @Nullable
   static String readValue(final QPropDescI desc) {
      String value = System.getProperty(desc.key());
      for (int i = 0; value == null && i < desc.alternates().length; i++) {
         value = System.getProperty(desc.alternates()[i]);
      }
      return value;
   }
}
