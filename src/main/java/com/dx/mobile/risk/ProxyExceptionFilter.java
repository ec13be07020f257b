/*
 * The interface has a single abstract method, so a lambda can serve as the filter, as the tests do
 * when they assign exceptionFilter.
 */
package com.dx.mobile.risk;

import java.lang.reflect.Method;

/**
 * Handed in by the SDK's caller: gets the target exception of a proxied call and returns the one to
 * throw, or null to throw nothing.
 */
public interface ProxyExceptionFilter {
   Throwable filter(Throwable exp, Object proxy, Object args2, Method method, Object[] args);
}
