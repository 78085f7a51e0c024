package testgen;

/**
 * A test-code reference that names no variable or clock, or an unknown clock operation.
 */
public class TestCodeException extends Exception {
    public TestCodeException(String message) {
        super(message);
    }
}
