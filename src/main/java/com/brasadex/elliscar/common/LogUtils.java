/*
 * Callers still evaluate their arguments, such as string concatenations, before the empty methods
 * discard them, so error logs with exceptions leave no output either.
 */
package com.brasadex.elliscar.common;

/**
 * Logging entry points; all of them are no-ops.
 */
public class LogUtils {

    public static void LOGD(final String tag, String message) {
    }

    public static void LOGV(final String tag, String message) {
    }

    public static void LOGI(final String tag, String message) {
    }

    public static void LOGW(final String tag, String message) {
    }

    public static void LOGE(final String tag, String message) {
    }
    public static void LOGE(final String tag, String message, Throwable exception) {
    }

}
