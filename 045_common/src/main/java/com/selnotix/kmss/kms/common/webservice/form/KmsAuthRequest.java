package com.selnotix.kmss.kms.common.webservice.form;

import java.io.Serializable;

/**
 * Base of requests carrying a key and relateId, the pair USER_NO_PERMISSION_FAULT_MSG asks for
 * when an operation is refused.
 */
public class KmsAuthRequest implements Serializable {

	private static final long serialVersionUID = -1899716536027775591L;

	/**
	 * 秘钥
	 */
	private String priviledgeKey;

	/**
	 * 关联的id
	 */
	private String relateId;
	
	/**
	 * 数据源
	 */
	private String dataSource;
	


	/**
	 * @return the priviledgeKey
	 */
	public String getPriviledgeKey() {
		return priviledgeKey;
	}

	/**
	 * @param priviledgeKey
	 *            the priviledgeKey to set
	 */
	public void setPriviledgeKey(String priviledgeKey) {
		this.priviledgeKey = priviledgeKey;
	}

	/**
	 * @return the relateId
	 */
	public String getRelateId() {
		return relateId;
	}

	/**
	 * @param relateId
	 *            the relateId to set
	 */
	public void setRelateId(String relateId) {
		this.relateId = relateId;
	}

	/**
	 * Returns null when unset. Nothing here applies WSConstant.DATE_SOURCE_DEFAULT.
	 */
	public String getDataSource() {
		return dataSource;
	}

	public void setDataSource(String dataSource) {
		this.dataSource = dataSource;
	}



}
