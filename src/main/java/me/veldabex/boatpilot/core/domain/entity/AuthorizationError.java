/*
 * ApiError for authorization failures; the two-argument constructor fills in code 401, while the
 * three-argument one accepts any code.
 */
package me.veldabex.boatpilot.core.domain.entity;

public class AuthorizationError extends ApiError {
    public final static int CODE = 401;

    public AuthorizationError(int code, String message, Throwable cause) {
        super(code, message, cause);
    }

    public AuthorizationError(String message, Throwable cause) {
        this(CODE, message, cause);
    }

}
