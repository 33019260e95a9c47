package com.facebook;

/**
 * Stand-in for the Facebook SDK's SessionState: the states a Session of the stand-in goes through.
 */
public enum SessionState {
    /** Made, not yet opened. */
    CREATED,
    /** Opened (signed in). */
    OPENED,
    /** Opened, and a permission request has since been granted. */
    OPENED_TOKEN_UPDATED,
    /** Closed; it cannot be opened again. */
    CLOSED
}
