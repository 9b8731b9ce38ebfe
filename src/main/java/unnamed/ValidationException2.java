package unnamed;

/**
 * A request that breaks one of the server's rules, such as the body size limit of
 * RequestSizeLimitInterceptor. StatusPages answers it with 400 (ServiceExceptionHandler kind 4).
 */
public final class ValidationException2 extends RuntimeException {
    public ValidationException2(String message) {
        super(message);
    }
}
