/*
 * Method-only annotation kept at runtime, so reflection can read its description; unset
 * descriptions read "no description".
 */
package com.galrizo.fourservice.bean;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ ElementType.METHOD })
@Retention(RetentionPolicy.RUNTIME)
public @interface MyLable {
	/**
	 * 
	* 方法描述
	 */
	 public String description() default "no description";
}
