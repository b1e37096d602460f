/*
 * Holds the inputs for changing one to-do, found either by its id or by application, module and
 * document id with key and the two parameters. It also carries the new subject, links, type, level
 * and JSON extras. Unlike the send parameters it carries no owners, creation time, creator or
 * language, so an update modelled this way can't say whom a to-do belongs to or when it was made.
 * Every field starts null, the numeric ones included, since type and level are Integer.
 */
package com.selnotix.kmss.sys.notify.webservice.ekpj;

/**
 * 更新待办的参数：按待办ID或文档定位待办。
 */
public class NotifyTodoUpdateContext {

	/**
	 * 待办ID
	 */
	private String id;

	/**
	 * 应用名
	 */
	private String appName;

	/**
	 * 模块名
	 */
	private String modelName;

	/**
	 * 文档ID
	 */
	private String modelId;

	/**
	 * 关键字
	 */
	private String key;

	/**
	 * 参数1
	 */
	private String param1;

	/**
	 * 参数2
	 */
	private String param2;

	/**
	 * 标题
	 */
	private String subject;

	/**
	 * 链接
	 */
	private String link;

	/**
	 * 移动端链接
	 */
	private String mobileLink;

	/**
	 * 平板链接
	 */
	private String padLink;

	/**
	 * 待办类型
	 */
	private Integer type;

	/**
	 * 优先级
	 */
	private Integer level;

	/**
	 * 扩展内容（JSON）
	 */
	private String extendContent;

	/**
	 * 其他信息（JSON）
	 */
	private String others;

	/**
	 * id and the appName/modelName/modelId group are two ways to point at the to-do; the class
	 * enforces neither, so both may be set or both left null.
	 */
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getModelName() {
		return modelName;
	}

	public void setModelName(String modelName) {
		this.modelName = modelName;
	}

	public String getModelId() {
		return modelId;
	}

	public void setModelId(String modelId) {
		this.modelId = modelId;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getParam1() {
		return param1;
	}

	public void setParam1(String param1) {
		this.param1 = param1;
	}

	public String getParam2() {
		return param2;
	}

	public void setParam2(String param2) {
		this.param2 = param2;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getMobileLink() {
		return mobileLink;
	}

	public void setMobileLink(String mobileLink) {
		this.mobileLink = mobileLink;
	}

	public String getPadLink() {
		return padLink;
	}

	public void setPadLink(String padLink) {
		this.padLink = padLink;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public Integer getLevel() {
		return level;
	}

	public void setLevel(Integer level) {
		this.level = level;
	}

	public String getExtendContent() {
		return extendContent;
	}

	public void setExtendContent(String extendContent) {
		this.extendContent = extendContent;
	}

	public String getOthers() {
		return others;
	}

	public void setOthers(String others) {
		this.others = others;
	}
}
