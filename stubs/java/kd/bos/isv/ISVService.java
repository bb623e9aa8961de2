/**
 * Stand-in for the host platform's ISVService: the developer (ISV) this environment works as.
 * The stand-in host has a single developer.
 */
package kd.bos.isv;

public class ISVService {

    private static final ISVInfo CURRENT = new ISVInfo("isv");

    public static ISVInfo getISVInfo() {
        return CURRENT;
    }
}
