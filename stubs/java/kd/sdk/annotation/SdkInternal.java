/**
 * Stand-in for the host platform's SdkInternal: marks a member as internal to the SDK.
 */
package kd.sdk.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
public @interface SdkInternal {
}
