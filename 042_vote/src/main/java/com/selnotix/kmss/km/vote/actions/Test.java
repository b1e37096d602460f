/*
 * Prints a two-element string array through the backport Arrays.toString, without the opening
 * bracket.
 */
package com.selnotix.kmss.km.vote.actions;

import edu.emory.mathcs.backport.java.util.Arrays;

public class Test {
	public static void main(String[] args) {
		String[] aa ={"sdsdsdsdsds","adfa"};
		System.out.println(Arrays.toString(aa).replace("[",""));
	}
}
