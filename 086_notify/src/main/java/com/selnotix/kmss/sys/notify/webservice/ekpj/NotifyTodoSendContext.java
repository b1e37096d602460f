/*
 * Bundles every field a caller supplies to send one to-do. That covers where it comes from
 * (application, module, document id) and what it shows (subject, plus links for desktop, mobile
 * and pad). It also covers how it is sorted (type, level, key, two free parameters), whom it is
 * for and who made it, plus extra JSON and a language. Most values, including owners, creator,
 * extended content and creation time, travel as plain strings, and nothing here checks the JSON or
 * the date pattern; reading them is left to whoever uses the object.
 */
package com.selnotix.kmss.sys.notify.webservice.ekpj;

/**
 * 发送待办的参数（可指定待办ID）。
 */
public class NotifyTodoSendContext {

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
	 * 待办类型：1审批类、2通知类
	 */
	private Integer type;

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
	 * 待办所属人（JSON）
	 */
	private String targets;

	/**
	 * 创建时间（yyyy-MM-dd HH:mm:ss）
	 */
	private String createTime;

	/**
	 * 创建者（JSON）
	 */
	private String docCreator;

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
	 * 语言
	 */
	private String language;

	/**
	 * A caller may fill id to choose the to-do's id itself; when it is left unset the field stays
	 * null, since the class gives it no default.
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

	/**
	 * type and level are Integer, not int, so an unset value stays null and can be told apart from
	 * any number a caller sends.
	 */
	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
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

	public String getTargets() {
		return targets;
	}

	public void setTargets(String targets) {
		this.targets = targets;
	}

	/**
	 * Kept as text in the pattern named on the field; no getter or setter here converts or checks
	 * it.
	 */
	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getDocCreator() {
		return docCreator;
	}

	public void setDocCreator(String docCreator) {
		this.docCreator = docCreator;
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

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}
}
