/*
 * Unchecked exception that carries a message and a SQLException as its cause.
 */
package me.veldabex.boatpilot.di;

import java.sql.SQLException;

public class ProvisionException extends RuntimeException {
    public ProvisionException(String message, SQLException cause) {
        super(message, cause);
    }
}
