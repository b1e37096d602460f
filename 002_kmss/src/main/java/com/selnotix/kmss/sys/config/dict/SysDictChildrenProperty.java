/*
 * Dictionary property that adds a list of child entries to the validator property; the list starts
 * empty rather than null.
 */
package com.selnotix.kmss.sys.config.dict;

import java.util.ArrayList;
import java.util.List;

public class SysDictChildrenProperty extends SysDictValidatorProperty {

	private List<SysDictChildren> children = new ArrayList<SysDictChildren>();

	public List<SysDictChildren> getChildren() {
		return children;
	}

	public void setChildren(List<SysDictChildren> children) {
		this.children = children;
	}

}
