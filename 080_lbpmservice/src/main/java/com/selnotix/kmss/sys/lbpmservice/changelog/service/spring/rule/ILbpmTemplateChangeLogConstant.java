/*
 * Shared constant names for the change log feature, reached by implementing or extending this
 * interface, as AbstractLbpmAttrTranslator and INodeComparator do. It groups delimiters for
 * joining keys and values, the attribute configuration keys that translators read, the keys of one
 * change entry (name, oldValue, newValue, elementType), change type codes, keys describing a
 * changed node, and XML tag names for events and extended attributes.
 */
package com.selnotix.kmss.sys.lbpmservice.changelog.service.spring.rule;

import java.nio.charset.StandardCharsets;

public interface ILbpmTemplateChangeLogConstant {
	
	/**
	 * Joins resource keys; for example, value key x and value 1 become x.1, and
	 * AdHocSubFlowNodeComparator builds AdHocSubFlowNode.adHocSubFlowData with it.
	 */
	public static final String MESSAGE_KEY_DELEMITER = ".";
	public static final String DEFAULT_VAL = "default";
	public static final String DELEMITER = ";";
	public static final String INNER = "-";
	public static final String ITEM_DELEMITER = "##";
	/**
	 * 消息message key，用于翻译属性名称
	 */
	public static final String CONFIG_RES_KEY = "resKey";
	/**
	 * 属性取值key
	 */
	public static final String CONFIG_VAL_KEY = "valKey";
	/**
	 * 相对路径 
	 */
	public static final String CONFIG_VAL_RELATIVE = "valRelative";
	
	/**
	 * 结果展示属性
	 */
	public static final String CONFIG_DISPLAY_PROPERTY = "displayProperty";
	/**
	 * 所属的分组名称
	 */
	public static final String CONFIG_GROUP = "group";/**
	 * 所属的流程定义元素类型
	 */
	public static final String CONFIG_MODEL_NAME = "modelName";
	/**
	 * resKeyReplaceGroup控制使用属性还是使用分组名称作为构造消息语义的修饰词
	 */
	public static final String CONFIG_KEY_REPLACE_GROUP = "resKeyReplaceGroup";
	
	/**
	 * 翻译器
	 */
	public static final String CONFIG_TRANSLATOR = "translator";
	
	public static final String NAME = "name";
	public static final String OLD_VALUE = "oldValue";
	public static final String NEW_VALUE = "newValue";
	/**
	 * Change type codes stored as strings: 0 add, 1 delete, 2 update.
	 */
	public static final String ADD = "0";
	public static final String DELETE = "1";
	public static final String UPDATE = "2";
	public static final String ELEMENT_TYPE = "elementType";
	
	public static final String CHANGE_NODE_ID = "nodeId";
	public static final String CHANGE_NODE_NMAE = "nodeName";
	public static final String CHANGE = "change";
	public static final String CHANGE_TYPE = "changeType";
	public static final String UTF_8 = StandardCharsets.UTF_8.name();
	public static final String EVENTS_ELEMENT = "events";
	public static final String EVENT_ELEMENT = "event";
	public static final String EXT_ATTRIBUTES_ELEMENT = "extAttributes";
	public static final String ATTRIBUTE_ELEMENT = "attribute";
	
}
