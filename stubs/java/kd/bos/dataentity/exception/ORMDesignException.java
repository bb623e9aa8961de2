package kd.bos.dataentity.exception;

/**
 * Stand-in for the host platform's ORMDesignException: thrown when a data entity is asked for a property its
 * type does not have.
 */
public class ORMDesignException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ORMDesignException(String message) {
        super(message);
    }
}
