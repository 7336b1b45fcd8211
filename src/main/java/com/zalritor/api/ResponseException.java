package com.zalritor.api;

/** An error answered by the server, with its error code. */
public class ResponseException extends Exception {

    public int code;

    public ResponseException(String message, int code) {
        super(message);
        this.code = code;
    }
}
