package com.melmetor.cbnradio.models;

/**
 * The failure a service call hands to its listener: a message to show, the HTTP status code and the
 * raw reply body (parsed by the callers as {@link ApiError}).
 */
public class Error {
    private String message;
    private int code;
    private String response;

    /**
     * Every field starts null, and the code starts at 0 until it is set.
     */
    public Error() {
    }

    /** An error reply: its raw body is kept as the response and shown as the message. */
    public Error(String response) {
        this.response = response;
        this.message = response;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    @Override
    public String toString() {
        return "Error{message='" + message + "', code=" + code + ", response='" + response + "'}";
    }
}
