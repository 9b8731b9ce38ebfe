package unnamed;

/**
 * The device could not carry out a request. StatusPages answers it with 503
 * (ServiceExceptionHandler kind 5).
 */
public final class DeviceException extends RuntimeException {
    public DeviceException(String message) {
        super(message);
    }
}
