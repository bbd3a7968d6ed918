package com.norvivel.core.base;

/**
 * Base of the app's static page and UI helpers.
 */
public class BaseUIHelper {
}
