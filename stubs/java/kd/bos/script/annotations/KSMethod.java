/**
 * Stand-in for the host platform's KSMethod: marks a method open to scripts.
 */
package kd.bos.script.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
public @interface KSMethod {
}
