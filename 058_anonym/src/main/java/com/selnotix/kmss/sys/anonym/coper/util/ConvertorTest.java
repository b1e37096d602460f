/*
 * Entry point whose main method is empty, so running it does nothing.
 */
package com.selnotix.kmss.sys.anonym.coper.util;

public class ConvertorTest {

	public static void main(String[] args) {
	}
}
