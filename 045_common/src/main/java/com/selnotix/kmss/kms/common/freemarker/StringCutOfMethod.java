/*
 * FreeMarker method that shortens a string to a maximum length for display, marking a cut with
 * "...".
 */
package com.selnotix.kmss.kms.common.freemarker;

import freemarker.template.TemplateMethodModel;
import freemarker.template.TemplateModelException;

import java.util.List;

/**
 * 标题截取
 * 
 */

public class StringCutOfMethod implements TemplateMethodModel{

	@Override
	public Object exec(List arguments) throws TemplateModelException {
		if (arguments.size() != 2) {
			throw new TemplateModelException("传入的参数长度必须为2!");
		}
		String strValue = (String) arguments.get(0);
		int strlen=strValue.length();
		// The second argument must be numeric text, otherwise parseInt throws
		// NumberFormatException.
		int maxLength=Integer.parseInt((String) arguments.get(1));
		// Example: "abcdefgh" with 5 keeps 4 characters, giving "abcd..."; a limit of 0 or below,
		// or not below the length, returns the text unchanged.
		if(maxLength>0 && maxLength<strlen){
			strValue=strValue.substring(0,maxLength-1)+"...";
		}
		return strValue;
	}

}
