package com.selnotix.kmss.sys.lbpm.engine.exception;

/**
 * 具有国际化提示信息的异常
 */
public interface LocaleException {

	/**
	 * 获取该消息所对应的bundle的key 
	 */
	String getMessageKey();
	
	/**
	 * 获取替换参数
	 */
	Object[] getReplaceArguments();
	
	
	
}
