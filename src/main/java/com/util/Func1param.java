/*
 * Functional interface mapping one argument to a result; unlike Func, invoke declares no checked
 * exceptions.
 */
package com.util;

@FunctionalInterface
public interface Func1param<T, TResult> {
	public TResult invoke(T p);
}
