/*
 * Serializable holder of the primary key generation strategy, kept as a single type string with no
 * checks.
 */
package com.selnotix.kmss.sys.config.dict;

import java.io.Serializable;

/**
 * 主键生成策略
 */
public class SysDictGenerator implements Serializable {

	private static final long serialVersionUID = 6290733457651236014L;

	private String type;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
