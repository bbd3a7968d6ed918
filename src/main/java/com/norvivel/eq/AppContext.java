package com.norvivel.eq;

import com.norvivel.core.BaseAppContext;

/**
 * The earthquake app's application class.
 */
public class AppContext extends BaseAppContext {
}
