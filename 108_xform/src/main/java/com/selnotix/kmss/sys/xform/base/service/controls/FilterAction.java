/*
 * Three callbacks, start, filter and end, each given a parser node and the output builder to
 * append generated text to; each may throw ParserException.
 */
package com.selnotix.kmss.sys.xform.base.service.controls;

import org.htmlparser.Node;
import org.htmlparser.util.ParserException;

/**
 * 用于处理 合法的 变量嵌套，例如地址本和明细表 元素中
 */
public interface FilterAction {

    public void start(Node node, StringBuilder rs) throws   ParserException ;
	
	public void filter(Node node, StringBuilder rs) throws  ParserException ;
	
	public void end(Node node, StringBuilder rs) throws  ParserException ;
}
