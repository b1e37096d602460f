/*
 * Runs one rule expression against a main model. The constructor registers RuleExtendFunction,
 * addRuleParser queues more function classes, and the first executeRules call builds a
 * RuleEngineParser from the context's parameters, adds every queued class to it and keeps it for
 * all later calls.
 */
package com.selnotix.kmss.sys.rule.parser.provider;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.formula.parser.IForumlaVarProvider;
import com.selnotix.kmss.sys.rule.parser.RuleEngineParser;
import com.selnotix.kmss.sys.rule.parser.context.IRuleContext;
import com.selnotix.kmss.sys.rule.parser.function.RuleExtendFunction;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 单个表达式的规则提供者，每条表达式逻辑执行前应创建一个该对象，并调用其executeRules方法来触发规则。
 * 
 * 该类不能直接实例化，需调用RuleEngineCaller的createRuleProvider方法获得。
 * 
 */
public class RuleEngineRuleProvider {

	/**
	 * 主业务模型对象
	 */
	private IBaseModel mainModel;
	
	/**
	 * 需要加载规则解析类名称的集合
	 */
	private List<String> ruleParserNames = new ArrayList<String>();
	
	/**
	 * 当前规则的解析器
	 */
	private RuleEngineParser parser = null;
	
	/**
	 * 上下文数据变量内容
	 */
	private Object contextData = null;
	
	/**
	 * 初始化，该类只能通过RuleEngineCaller的createRuleProvider方法由已有的RuleEngineCaller对象生成。
	 */
	protected RuleEngineRuleProvider(IBaseModel mainModel){
		this.mainModel = mainModel;
		//注册组织架构相关的扩展函数解析类
		this.addRuleParser(RuleExtendFunction.class.getName());
	}
	
	/**
	 * 为规则最终解析解析集合添加对应解析类名称
	 * @param ruleParserName
	 */
	public void addRuleParser(String ruleParserName){
		// Names are applied only when the parser is first built, so any name added after the first
		// executeRules call is never registered.
		this.ruleParserNames.add(ruleParserName);
	}
	
	/**
	 * 执行该规则的下的所有具体的操作逻辑
	 * @param ruleContext
	 * @return
	 */
	public Object executeRules(IRuleContext ruleContext){
		// The parser is built even when the script is blank; in that case nothing is parsed and
		// null is returned.
		RuleEngineParser ruleEngineParser = this.getRuleEngineParser(ruleContext);
		//执行表达式内容
		Object value = null;
		if(StringUtil.isNotNull(ruleContext.getScript())){
			value = ruleEngineParser.parse(ruleContext); //调用规则引擎解析并执行表达式
		}
		return value;
	}
	
	/**
	 * 获取一个规则解析器对象
	 * 
	 * @param ruleContext
	 * @return
	 */
	private RuleEngineParser getRuleEngineParser(IRuleContext ruleContext){
		// Later calls reuse the cached parser, so the parameters of a different context passed
		// afterwards have no effect.
		if(parser==null){
			// 排查传递集合中是否含有 变量提供者IForumlaVarProvider的实例，有得话抽出该变量提供者
			IForumlaVarProvider varProvider = null;
			Object contextData = null;
			// If several parameters qualify, the last variable provider and the last non-provider
			// object win.
			for(Object parameter : ruleContext.getParameters()){
				if(parameter instanceof IForumlaVarProvider){
					varProvider = (IForumlaVarProvider) parameter;
				}else{
					contextData = parameter;
				}
			}
			
			if(varProvider==null&&contextData==null){ //没有变量提供者,也没有上下文数据对象
				//获取表达式解析器
				contextData = this.mainModel;
				this.parser = RuleEngineParser.getInstance(this.mainModel , ruleContext);
			}else{
				// With a variable provider but no other parameter, the main model serves as
				// context data.
				contextData = contextData==null?this.mainModel:contextData;
				this.parser = RuleEngineParser.getInstance(contextData , varProvider , this.mainModel , ruleContext);
			}
			this.contextData = contextData; //记录当前的上下文数据对象
			for(String ruleParserName : this.ruleParserNames){
				this.parser.addPropertiesFunc(ruleParserName);
			}
		}
		return this.parser;
	}

}
