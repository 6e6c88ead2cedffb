/*
 * Functional interface for a no-argument call that returns a result and may throw any checked
 * Exception.
 */
package com.util;

@FunctionalInterface
public interface Func<TResult> {
	public TResult invoke() throws Exception;
}
