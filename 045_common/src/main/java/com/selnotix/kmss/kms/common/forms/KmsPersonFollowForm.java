/*
 * Form holding a list of follow entries. Each entry has a name, a model name, and the names and
 * ids of followed items as strings.
 */
package com.selnotix.kmss.kms.common.forms;

import com.selnotix.kmss.common.forms.BaseForm;

import java.util.ArrayList;
import java.util.List;

/**
 * 人员关注内容汇总
 */

public class KmsPersonFollowForm extends BaseForm {

	private static final long serialVersionUID = 4677130045667231532L;

	/**
	 * Starts as an empty list rather than null; the setter replaces the reference, so passing null
	 * makes getFollowList return null.
	 */
	private List<SysfollowForm> followList = new ArrayList<SysfollowForm>();

	public List<SysfollowForm> getFollowList() {
		return followList;
	}

	public void setFollowList(List<SysfollowForm> followList) {
		this.followList = followList;
	}

	/**
	 * 唤起关注机制使用的Form
	 *
	 */
	private class SysfollowForm {
		private String fdName = null;

		public String getFdName() {
			return this.fdName;
		}

		public void setFdName(String fdName) {
			this.fdName = fdName;
		}

		private String modelName = null;

		public String getModelName() {
			return modelName;
		}

		public void setModelName(String modelName) {
			this.modelName = modelName;
		}

		/**
		 * Names of followed items are held in one string, not a list.
		 */
		private String followNames = null;

		public String getFollowNames() {
			return followNames;
		}

		public void setFollowNames(String followNames) {
			this.followNames = followNames;
		}

		/**
		 * Ids are likewise held in one string, matching followNames.
		 */
		private String followIds = null;

		public String getFollowIds() {
			return followIds;
		}

		public void setFollowIds(String followIds) {
			this.followIds = followIds;
		}
	}
}
