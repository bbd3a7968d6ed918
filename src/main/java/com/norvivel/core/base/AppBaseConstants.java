/*
 * Holds build-time switches; isProxyEnabled always answers false, fixed by the constant.
 */
package com.norvivel.core.base;

/**
 * 基础配置常量.
 */
public class AppBaseConstants {

    /**
     * 网络请求是否走系统设置的代理
     */
    private static final boolean PROXY_ENABLED = false;

    public static boolean isProxyEnabled() {
        return PROXY_ENABLED;
    }
}
