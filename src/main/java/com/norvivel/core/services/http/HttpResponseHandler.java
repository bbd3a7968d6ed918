/*
 * loopj calls the Header-array onSuccess and onFailure; this class turns them into onSuccess(int,
 * T) and onFailure(String). On success the text is parsed into the type found by reflection on the
 * subclass. A parse error turns the success into onFailure with the exception's message.
 */
package com.norvivel.core.services.http;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.TextHttpResponseHandler;
import com.norvivel.core.base.BaseApplication;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import cz.msebera.android.httpclient.Header;

/**
 * 文本响应处理器：把响应 JSON 按子类声明的类型参数 T 解析（fastjson），再回调
 * onSuccess(int, T)；失败时回调 onFailure(String)。
 * A raw subclass (no type argument) gets the response text itself as T. Subclasses that need
 * the raw text override the loopj pair onSuccess(int, Header[], String) /
 * onFailure(int, Header[], String, Throwable) instead.
 */
public class HttpResponseHandler<T> extends TextHttpResponseHandler {

    private String tag = "HttpResponseHandler";

    public HttpResponseHandler() {
        super();
    }

    public HttpResponseHandler(String tag) {
        this();
        this.tag = tag;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        T result;
        try {
            result = parseResult(responseString);
        } catch (Exception e) {
            Log.e(tag, "parse error: " + responseString, e);
            // Parse errors go to the failure path and skip onSuccess(int, T), so a subclass sees
            // exactly one of the two.
            onFailure(e.getMessage());
            return;
        }
        onSuccess(statusCode, result);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        Log.e(tag, "request failed: " + statusCode, throwable);
        // The throwable's message is preferred; without a throwable, the response text becomes the
        // message shown.
        onFailure(throwable != null ? throwable.getMessage() : responseString);
    }

    /**
     * 请求成功，result 为解析后的对象
     */
    public void onSuccess(int statusCode, T result) {
    }

    /**
     * 请求失败，默认提示错误信息
     */
    public void onFailure(String errMsg) {
        if (!TextUtils.isEmpty(errMsg)) {
            BaseApplication.showToast(errMsg);
        }
    }

    @SuppressWarnings("unchecked")
    private T parseResult(String responseString) {
        Type type = getResultType();
        // Without a usable type argument, or with String, the text is returned as is; any other
        // type is parsed from JSON into an object of that type.
        if (type == null || type == String.class) {
            return (T) responseString;
        }
        return JSON.parseObject(responseString, type);
    }

    /**
     * The type argument the subclass gives HttpResponseHandler, e.g. RespLogon for
     * {@code new HttpResponseHandler<RespLogon>() {...}}; null for a raw subclass.
     */
    private Type getResultType() {
        Class<?> clz = getClass();
        // Walks up from the runtime class to the class that extends HttpResponseHandler directly:
        // for B extends A extends HttpResponseHandler<RespLogon>, the walk stops at A. For a plain
        // HttpResponseHandler instance it stops at once.
        while (clz != HttpResponseHandler.class && clz.getSuperclass() != HttpResponseHandler.class) {
            clz = clz.getSuperclass();
        }
        Type superType = clz.getGenericSuperclass();
        if (superType instanceof ParameterizedType) {
            Type arg = ((ParameterizedType) superType).getActualTypeArguments()[0];
            // A type variable, as in A<X> extends HttpResponseHandler<X>, is neither a Class nor a
            // ParameterizedType, so it yields null and the raw text.
            if (arg instanceof Class || arg instanceof ParameterizedType) {
                return arg;
            }
        }
        return null;
    }
}
