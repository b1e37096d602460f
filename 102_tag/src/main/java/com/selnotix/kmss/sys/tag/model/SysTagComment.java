package com.selnotix.kmss.sys.tag.model;

import com.selnotix.kmss.common.model.BaseCreateInfoModel;

/**
 * 标签评论: its creator and creation time are set by SysTagCommentDaoImp.
 */
public class SysTagComment extends BaseCreateInfoModel {

	private static final long serialVersionUID = 1L;

	@Override
	public Class getFormClass() {
		return null;
	}
}
