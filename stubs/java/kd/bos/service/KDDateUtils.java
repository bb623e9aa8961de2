/**
 * Stand-in for the host platform's KDDateUtils: the current time of the JVM.
 */
package kd.bos.service;

import java.util.Date;

public class KDDateUtils {

    public static Date now() {
        return new Date();
    }
}
