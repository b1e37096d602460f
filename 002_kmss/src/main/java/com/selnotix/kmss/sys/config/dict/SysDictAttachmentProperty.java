/*
 * Serializable description of one attachment property of a data dictionary model. It holds the
 * key, a message key or a direct label for the display name, the control type, whether several
 * files are allowed, and whether it is shown.
 */
package com.selnotix.kmss.sys.config.dict;

import java.io.Serializable;

/**
 * 附件属性：一个附件表单（以key区分），不属于普通属性列表
 */
public class SysDictAttachmentProperty implements Serializable {

	private static final long serialVersionUID = 2411907718733420117L;

	// 附件的key
	private String name;

	// 显示名称的资源key，格式为"bundle:key"
	private String messageKey;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMessageKey() {
		return messageKey;
	}

	public void setMessageKey(String messageKey) {
		this.messageKey = messageKey;
	}

	// 显示名称（表单中的附件控件直接给出）
	private String label;

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	// 附件控件类型，如attachment、uploadimg
	private String type;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	// 是否允许多个附件
	private Boolean multi;

	public Boolean getMulti() {
		return multi;
	}

	public void setMulti(Boolean multi) {
		this.multi = multi;
	}

	/**
	 * This starts as true, so an attachment is shown unless setCanDisplay(false) is called. By
	 * contrast, multi is a Boolean and stays null when it is never set.
	 */
	private boolean canDisplay = true;

	public boolean isCanDisplay() {
		return canDisplay;
	}

	public void setCanDisplay(boolean canDisplay) {
		this.canDisplay = canDisplay;
	}
}
