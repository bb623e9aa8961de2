package kd.bos.form;

/**
 * Stand-in for the host platform's MessageBoxResult: the button a user answered a confirm with.
 */
public enum MessageBoxResult {
    Yes(6), No(7);

    private final int value;

    MessageBoxResult(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
