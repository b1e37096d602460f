package com.selnotix.kmss.sys.xform.base.service.controls;

import com.selnotix.kmss.sys.xform.base.service.ISysFormTemplateControl;

import java.util.List;

import org.htmlparser.Node;
import org.htmlparser.lexer.Lexer;

/**
 * 用于处理从控件的公区内循环
 */
public interface LoopAction {
	/**
	 * 循环执行的动作
	 * @param node
	 * @param lexer
	 * @param rs
	 * @param controls
	 */
	public boolean action(Node node, Lexer lexer,
			StringBuilder rs, List<ISysFormTemplateControl> controls) throws Exception;
}
