/*
 * Marks a field with a selected string and an optional not-selected string, kept at runtime for
 * reflection.
 */
package com.valvaria.yese.ui.widget.timepicker;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Select {

	String selected();
	String noSelected() default "";
	
}
