package com.selnotix.kmss.kms.common.webservice.form.category;

import com.selnotix.kmss.kms.common.webservice.form.WranEntity;

import java.io.Serializable;
import java.util.List;

/**
 * result holds a status string. wranEntity is null until set, not an empty list, and its getter
 * returns the stored list itself, so changes made through it reach this response.
 */
public class KmsMaintainCategoryResponse implements Serializable {

	private static final long serialVersionUID = -3963763059140487256L;
	
	/**
	 * 状态
	 */
	private String result;

	/**
	 * 消息
	 */
	private List<WranEntity> wranEntity;

	/**
	 * @return the result
	 */
	public String getResult() {
		return result;
	}

	/**
	 * @param result
	 *            the result to set
	 */
	public void setResult(String result) {
		this.result = result;
	}

	/**
	 * @return the wranEntity
	 */
	public List<WranEntity> getWranEntity() {
		return wranEntity;
	}

	/**
	 * @param wranEntity
	 *            the wranEntity to set
	 */
	public void setWranEntity(List<WranEntity> wranEntity) {
		this.wranEntity = wranEntity;
	}

}
