package com.yb.loc.model;

public class ApiResponse {
    private int code;
    private int amount;
    private String message;

    public ApiResponse() {

    }

    public ApiResponse(int code, int amount, String message) {
        this.code = code;
        this.amount = amount;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public int getAmount() {
        return amount;
    }

    public String getMessage() {
        return message;
    }
}
