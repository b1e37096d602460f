/*
 * Holds one replacement value for a message placeholder: either ready text with optional language
 * content, or an expression plus the source objects it reads from.
 */
package com.selnotix.kmss.sys.lbpm.engine.integrate.notify;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 消息中的替换文本
 *
 */
public class NotifyTextHolder {

	/**
	 * 取值表达式,数据来源于sources
	 */
	private String expression;
	
	private List<Object> sources = new ArrayList<Object>();
	
	/**
	 * 替换文本及其多语言内容
	 */
	private String replaceText = "";
	
	private String fdLangs = "";
	
	public NotifyTextHolder(String replaceText) {
		this.replaceText = replaceText;
	}
	/**
	 * Two strings pick this constructor, not the varargs one, so new NotifyTextHolder("a", "b")
	 * sets fdLangs to "b", not an expression.
	 */
	public NotifyTextHolder(String replaceText,String fdLangs) {
		this.replaceText = replaceText;
		this.fdLangs = fdLangs;
	}
	
	/**
	 * Leaves replaceText at its empty default; the varargs array is copied into sources.
	 */
	public NotifyTextHolder(String expression, Object... sources) {
		this.expression = expression;
		this.sources.addAll(Arrays.asList(sources));
	}
	
	public NotifyTextHolder(String replaceText,String expression, Object... sources) {
		this(expression, sources);
		this.replaceText = replaceText;
	}
	
	public NotifyTextHolder(String replaceText,String fdLangs,String expression, Object... sources) {
		this(expression, sources);
		this.fdLangs = fdLangs;
		this.replaceText = replaceText;
	}

	/**
	 * Returns a read-only view of the live list.
	 */
	public List<Object> getSources() {
		return Collections.unmodifiableList(sources);
	}

	public String getExpression() {
		return expression;
	}
	
	public void setReplaceText(String replaceText) {
		this.replaceText = replaceText;
	}
	
	public String getReplaceText() {
		return replaceText;
	}

	public String getFdLangs() {
		return fdLangs;
	}

	public void setFdLangs(String fdLangs) {
		this.fdLangs = fdLangs;
	}
	
}
