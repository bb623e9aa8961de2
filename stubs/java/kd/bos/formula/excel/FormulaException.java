package kd.bos.formula.excel;

/**
 * Stand-in for the host platform's FormulaException: a formula that cannot be parsed or evaluated.
 */
public class FormulaException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public FormulaException(String message) {
        super(message);
    }
}
