package com.facebook;

/**
 * Stand-in for the Facebook SDK's Response to a Request, with its error.
 */
public class Response {

    private final RequestError error;

    Response(RequestError error) {
        this.error = error;
    }

    /**
     * Null when the request succeeded.
     */
    public RequestError getError() {
        return error;
    }

    /**
     * Why a request failed.
     */
    public static class RequestError {
        private final Exception exception;

        RequestError(Exception exception) {
            this.exception = exception;
        }

        public Exception getException() {
            return exception;
        }
    }
}
