/*
 * Plain bean that does not extend BaseModel and holds four strings with getters and setters: a
 * key, a module name, a category field and a module category.
 */
package com.selnotix.kmss.kms.log.model;

public class KmsLogModule {


	protected String fdKey;

	protected String moduleName;

	protected String categoryField;

	protected String moduleCategory;

	public String getModuleName() {
		return moduleName;
	}

	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}

	public String getFdKey() {
		return fdKey;
	}

	public void setFdKey(String fdKey) {
		this.fdKey = fdKey;
	}

	public String getCategoryField() {
		return categoryField;
	}

	public void setCategoryField(String categoryField) {
		this.categoryField = categoryField;
	}

	public String getModuleCategory() {
		return moduleCategory;
	}

	public void setModuleCategory(String moduleCategory) {
		this.moduleCategory = moduleCategory;
	}

}
