/*
 * Implementers expose an int through value(); nothing here limits its range.
 */
package com.util;

public interface EnumValue { 
	public int value(); 
}
