/*
 * Holds a multi-select answer as a private other-text string and an array of selected values.
 */
package com.selnotix.kmss.km.pindagate.questiontype.multiselect;

public class MultiSelectAnswer {  

	private String other;
	
	private String[] selected;

}
