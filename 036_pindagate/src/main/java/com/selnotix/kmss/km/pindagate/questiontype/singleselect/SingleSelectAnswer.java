/*
 * Plain holder for two private strings, selected and other, with no accessors.
 */
package com.selnotix.kmss.km.pindagate.questiontype.singleselect;

public class SingleSelectAnswer {
	
	private String selected;
	private String other;

}
