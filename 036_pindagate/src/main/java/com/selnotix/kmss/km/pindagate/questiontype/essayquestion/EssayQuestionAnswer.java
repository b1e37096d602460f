/*
 * Holds one essay answer as a single private string.
 */
package com.selnotix.kmss.km.pindagate.questiontype.essayquestion;

public class EssayQuestionAnswer {
	private String answer;
}
