package com.fenretec.retrofit;

/**
 * Every reply of the API: {"status": true|false, "message": "...", "data": ...}.
 */
public class ApiResponse<T> {

    private boolean status;
    private String message;
    private T data;

    public boolean getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
