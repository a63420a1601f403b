/*
 * Checked exception for failed submissions that carries a Reason and may wrap the causing
 * Throwable; NETWORK_ERROR is the only Reason defined.
 */
package com.taldarex.captu.profiler;

public final class ApiException extends Exception {
    private static final long serialVersionUID = 3349711325751842945L;

    private final Reason reason;

    public ApiException(Reason reason) {
        super();
        this.reason = reason;
    }

    public ApiException(Throwable throwable, Reason reason) {
        super(throwable);
        this.reason = reason;
    }

    public Reason getReason() {
        return reason;
    }

    public static enum Reason {
        NETWORK_ERROR
    }
}
