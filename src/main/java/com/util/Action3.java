/*
 * Functional interface for a three-argument action with no result, whose invoke may throw any
 * checked Exception.
 */
package com.util;

@FunctionalInterface
public interface Action3<T1, T2, T3> {
	public void invoke( T1 p1, T2 p2, T3 p3 ) throws Exception;
}
