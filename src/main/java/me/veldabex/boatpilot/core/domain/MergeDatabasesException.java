/*
 * Checked wrapper thrown by both mergeWithOtherDb methods, carrying the underlying failure as its
 * cause.
 */
package me.veldabex.boatpilot.core.domain;

public class MergeDatabasesException extends Throwable {
    public MergeDatabasesException(Throwable cause) {
        super(cause);
    }
}
