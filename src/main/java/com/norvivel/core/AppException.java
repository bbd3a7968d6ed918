/*
 * Builds exceptions for failed requests through two factories: one from an HTTP status code, and
 * one that wraps the caught exception as its cause.
 */
package com.norvivel.core;

/**
 * 应用程序异常：网络请求出错时包装原始异常或 HTTP 状态码
 */
public class AppException extends Exception {
    private static final long serialVersionUID = 5183476301232452317L;

    private AppException(String message, Exception excp) {
        super(message, excp);
    }

    /**
     * HTTP 状态码错误，例如 404 或 500
     */
    public static AppException http(int code, String message) {
        // For example http(404, "Not Found") gives the message "HTTP 404: Not Found" with no
        // cause.
        return new AppException("HTTP " + code + ": " + message, null);
    }

    /**
     * 网络连接错误，包装原始异常
     */
    public static AppException http(Exception e) {
        return new AppException(e.getMessage(), e);
    }
}
