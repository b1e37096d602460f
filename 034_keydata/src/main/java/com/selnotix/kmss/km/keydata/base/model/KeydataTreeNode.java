/*
 * An immutable tree node; text, id and type are fixed by the constructor and have no setters.
 */
package com.selnotix.kmss.km.keydata.base.model;

/**
 * 主数据树的节点：显示文字、ID 与类型（"template" 为类别节点）
 */
public class KeydataTreeNode {

	private String text;

	private String id;

	private String type;

	public KeydataTreeNode(String text, String id, String type) {
		this.text = text;
		this.id = id;
		this.type = type;
	}

	public String getText() {
		return text;
	}

	public String getId() {
		return id;
	}

	public String getType() {
		return type;
	}
}
