/*
 * Bean for an essay question's settings: subject, tip text, a willAnswer flag that is false by
 * default, and an input height that starts at 300.
 */
package com.selnotix.kmss.km.pindagate.questiontype.essayquestion;

public class EssayQuestionType {
	private String subject;
	private String tip;//提示
	private boolean willAnswer = false;

	private int inputHeight = 300;
	
	public String getSubject() {
		return subject;
	}
	public void setSubject(String subject) {
		this.subject = subject;
	}
	public String getTip() {
		return tip;
	}
	public void setTip(String tip) {
		this.tip = tip;
	}
	
	public boolean isWillAnswer() {
		return willAnswer;
	}
	public void setWillAnswer(boolean willAnswer) {
		this.willAnswer = willAnswer;
	}
	public int getInputHeight() {
		return inputHeight;
	}
	public void setInputHeight(int inputHeight) {
		this.inputHeight = inputHeight;
	}

}
