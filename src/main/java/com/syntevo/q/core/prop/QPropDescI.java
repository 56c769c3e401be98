package com.syntevo.q.core.prop;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Describes a preference. It sits on the extends clause of an IntProperty or BooleanProperty
 * subclass, which reads it at run time.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE_USE)
public @interface QPropDescI
{
   /**
    * The Java system property that holds the value.
    */
   String key();

   int def() default 0;

   int max() default Integer.MAX_VALUE;

   String desc() default "";

   boolean needsRestart() default false;

   /**
    * Older keys, read in order when the key is not set.
    */
   String[] alternates() default {};
}
