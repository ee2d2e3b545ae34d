/*
 * Marks a type for Spring's component scanning through its @Component meta-annotation, kept at run
 * time and recorded in generated docs.
 */
package com.qf.platform.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.stereotype.Component;

@Retention(RetentionPolicy.RUNTIME) 
@Target(ElementType.TYPE)
@Documented
@Component
public @interface QfBatisRepository {
  String value() default "";
}
