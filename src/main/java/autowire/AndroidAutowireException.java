package autowire;

/**
 * Unchecked, so autowiring failures propagate without throws clauses on callers.
 */
public class AndroidAutowireException extends RuntimeException {
    /** serial version UID */
    private static final long serialVersionUID = 7445208526652970323L;

    /**
     * constructor
     * @param msg the error message
     */
    public AndroidAutowireException(String msg) {
        super(msg);
    }
}
