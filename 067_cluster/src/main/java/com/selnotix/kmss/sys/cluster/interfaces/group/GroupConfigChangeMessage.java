/*
 * A serializable typed message that carries a group key and a type string; getType returns
 * whatever setType stored, or null if setType was never called.
 */
package com.selnotix.kmss.sys.cluster.interfaces.group;

import com.selnotix.kmss.sys.cluster.interfaces.message.IMessageInType;

public class GroupConfigChangeMessage implements IMessageInType {

	private static final long serialVersionUID = 9088919393186564117L;

	private String groupKey;

	private String type;

	public String getGroupKey() {
		return groupKey;
	}

	public void setGroupKey(String groupKey) {
		this.groupKey = groupKey;
	}

	public void setType(String type) {
		this.type = type;
	}

	@Override
	public String getType() {
		return type;
	}

}
