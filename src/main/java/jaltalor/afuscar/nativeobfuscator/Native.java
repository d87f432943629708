/*
 * Element-free marker for methods and types, recorded in class files but not readable through
 * reflection at runtime.
 */
package jaltalor.afuscar.nativeobfuscator;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target({ElementType.METHOD, ElementType.TYPE})
public @interface Native {
}
