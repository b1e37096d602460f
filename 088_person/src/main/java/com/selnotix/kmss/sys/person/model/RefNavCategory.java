/*
 * A category that may point at a system category by id. While fdSysCategoryId is set and the
 * system category is loaded, the name and short name come from that category. The category's own
 * links are cleared on recalculation while it references a system category.
 */
package com.selnotix.kmss.sys.person.model;

import com.selnotix.kmss.util.StringUtil;

public abstract class RefNavCategory<Link extends BaseNavLink<?>, Category extends BaseNavCategory<?>>
		extends BaseNavCategory<Link> {

	private String fdSysCategoryId = null;

	private Category sysNavCategory;

	public String getFdSysCategoryId() {
		return fdSysCategoryId;
	}

	public void setFdSysCategoryId(String fdSysCategoryId) {
		this.fdSysCategoryId = fdSysCategoryId;
	}

	/**
	 * True for any non-empty id, even before sysNavCategory has been loaded.
	 */
	public boolean isRefSys() {
		return StringUtil.isNotNull(getFdSysCategoryId());
	}

	@Override
	public String getFdName() {
		if (isRefSys() && sysNavCategory != null) {
			return sysNavCategory.getFdName();
		}
		return super.getFdName();
	}

	@Override
	public String getFdShortName(){
		if(isRefSys() && sysNavCategory!=null){
			return sysNavCategory.getFdShortName();
		}
		return super.getFdShortName();
	}

	public void setSysNavCategory(Category sys) {
		// After this call fdSysCategoryId equals sys.getFdId(), so the stored id always matches
		// the category attached last.
		if (StringUtil.isNull(fdSysCategoryId)
				|| !fdSysCategoryId.equals(sys.getFdId())) {
			// 缓存ID为空或与实际关联的分类ID不一致时，同步一次ID
			this.fdSysCategoryId = sys.getFdId();
		}
		this.sysNavCategory = sys;
	}

	public Category getSysNavCategory() {
		return sysNavCategory;
	}

	@Override
	public void recalculateFields() {
		super.recalculateFields();
		// Runs after the parent's renumbering, so a referencing category ends with an empty list
		// of its own links.
		if (isRefSys() && getFdLinks() != null) {
			getFdLinks().clear();
		}
	}
}
