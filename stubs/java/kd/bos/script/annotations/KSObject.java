/**
 * Stand-in for the host platform's KSObject: marks a type open to scripts.
 */
package kd.bos.script.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
public @interface KSObject {
}
