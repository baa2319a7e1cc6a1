// Stand-in for AopArms' @Permission: marks a method that may run only once the listed runtime
// permissions are granted (read by the stand-in PermissionAspect).
package cn.com.superLei.aoparms.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Permission {

    String[] value();

    int requestCode() default 0;

    String rationale() default "";
}
