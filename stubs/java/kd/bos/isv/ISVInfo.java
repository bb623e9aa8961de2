/**
 * Stand-in for the host platform's ISV information (the type ISVService.getISVInfo() returns).
 */
package kd.bos.isv;

public class ISVInfo {

    private final String id;

    public ISVInfo(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
