/**
 * Stand-in for the host platform's SdkPublic: marks a type as public SDK.
 */
package kd.sdk.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
public @interface SdkPublic {
}
