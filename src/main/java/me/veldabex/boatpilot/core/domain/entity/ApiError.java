/*
 * Throwable that carries a numeric error code next to its message and cause, read back through
 * getCode.
 */
package me.veldabex.boatpilot.core.domain.entity;

public class ApiError extends Throwable {
    private final int code;

    public ApiError(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
