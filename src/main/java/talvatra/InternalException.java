package talvatra;

/**
 * A broken internal invariant.
 */
class InternalException extends RuntimeException {
    InternalException(final String message) {
        super(message);
    }
}
