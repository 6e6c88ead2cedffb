/*
 * Functional interface mapping two arguments to a result; invoke declares no checked exceptions,
 * so lambdas cannot throw them.
 */
package com.util;

@FunctionalInterface
public interface Func2param<T, U, TResult> {
	public TResult invoke(T p1, U p2);
}
