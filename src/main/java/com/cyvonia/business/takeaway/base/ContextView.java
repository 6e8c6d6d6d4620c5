/*
 * Lets presenters reach the view's Context through a Java getter, which Kotlin exposes as a
 * property.
 */
package com.cyvonia.business.takeaway.base;

import android.content.Context;

/**
 * BaseView's getContext, declared in Java so that presenters can read it as `view.context`.
 * Fragment's own getContext implements it.
 */
public interface ContextView {
    Context getContext();
}
