/*
 * Read-only single-message reply; BindActivity uses it for getSMSCode.
 */
package com.priralio.tanshu.http;

/**
 * 通用返回，只带一条提示
 */
public class BaseResponse {

    private String message;

    public String getMessage() {
        return message;
    }
}
