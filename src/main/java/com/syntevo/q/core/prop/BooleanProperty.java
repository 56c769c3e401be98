package com.syntevo.q.core.prop;

/**
 * A boolean preference described by the QPropDescI on the subclass's extends clause; def 0 means
 * false. The value is read from the system properties on every call.
 */
public class BooleanProperty
{
   /**
    * True for "true" or a number other than 0, false for "false" or 0, else def.
    */
   public boolean getBoolean() {
      final QPropDescI desc = getClass().getAnnotatedSuperclass().getAnnotation(QPropDescI.class);
      final String value = IntProperty.readValue(desc);
      if (value == null) {
         return desc.def() != 0;
      }
      final String trimmed = value.trim();
      if (trimmed.equalsIgnoreCase("true") || trimmed.equalsIgnoreCase("false")) {
         return Boolean.parseBoolean(trimmed);
      }
      try {
         return Integer.parseInt(trimmed) != 0;
      }
      catch (NumberFormatException e) {
         return desc.def() != 0;
      }
   }
}
