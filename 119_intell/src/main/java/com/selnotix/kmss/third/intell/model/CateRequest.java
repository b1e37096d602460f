/*
 * Request body pairing a system id with a list of category info models. Its fields are
 * package-visible, and the setters store the given values as they are.
 */
package com.selnotix.kmss.third.intell.model;

import java.util.List;

public class CateRequest {
	String systemId;
	List<CategoryInfoModel> categories;

	public String getSystemId() {
		return systemId;
	}

	public void setSystemId(String systemId) {
		this.systemId = systemId;
	}

	public List<CategoryInfoModel> getCategories() {
		return categories;
	}

	public void setCategories(List<CategoryInfoModel> categories) {
		this.categories = categories;
	}
}
