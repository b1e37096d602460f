/*
 * Declares the contract for rules that compare an old and a new DOM node of a workflow node and
 * report what changed, together with the string keys and codes shared by those reports. Change
 * records are JSON objects keyed by the constants below, and a rule is chosen through match or
 * looked up with getChangeRuleByKey.
 */
package com.selnotix.kmss.sys.lbpmservice.changelog.service.spring.rule;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.w3c.dom.Node;

public interface IChangeRule {

	/*
	 * 0为增加，1为删除，2为变更
	 */
	public static final String ADD = "0";
	public static final String DELETE = "1";
	public static final String UPDATE = "2";

	public static final String ADD_DESC = "add";
	public static final String UPDATE_DESC = "update";
	public static final String DELETE_DESC = "delete";

	public static final String NODE_ELEMENT_NAME_SUFFIX = "Node";
	// 是否变更key值
	public final static String CHANGE_RESULT = "changeResult";
	// 变更时记录当前节点id
	public final static String CHANGE_NODE_ID = "nodeId";
	// 变更时记录当前节点名称
	public final static String CHANGE_NODE_NMAE = "nodeName";
	// 字段key值
	public final static String NAME_KEY = "name";
	// 旧值
	public final static String OLD_VALUE = "oldValue";
	// 新值
	public final static String NEW_VALUE = "newValue";
	// 变更类型
	public final static String CHANGE_TYPE = "changeType";
	// 字段元素类型
	public final static String ELEMENT_TYPE = "elementType";
	// 字段元素来源
	public final static String ELEMENT_GROUP = "group";

	/**
	 * DATA_TYPE is a record key, and DATA_TYPE_JSON is one value it can hold.
	 */
	public final static String DATA_TYPE = "dataType";

	public final static String DATA_TYPE_JSON = "json";

	public final static String TAG_NAME = "tagName";

	public String getName();

	public String getValue(String prefix, String key, String value);

	public String change(Node oldNode, Node newNode, String nodeId);

	public String getDesc(JSONObject obj, String type, String nodeName);

	public String translate(JSONObject resultObj);

	/**
	 * Gives the changes as a JSON array rather than the String that change returns, and also takes
	 * the node name for the records.
	 */
	public JSONArray getChangeResult(Node oldNode, Node newNode, String nodeId, String nodeName);

	public boolean match(Object key);

	String getTextByValue(String key, String value);

	String getGroupByKey(String key);

	IChangeRule getChangeRuleByKey(String key);

}
