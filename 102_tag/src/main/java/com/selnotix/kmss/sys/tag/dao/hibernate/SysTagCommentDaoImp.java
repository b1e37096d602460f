/*
 * Saves tag comments after stamping each one with the current user as creator and the current time
 * as its create time.
 */
package com.selnotix.kmss.sys.tag.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.tag.dao.ISysTagCommentDao;
import com.selnotix.kmss.sys.tag.model.SysTagComment;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

/**
 * 标签评论DAO实现类
 */
public class SysTagCommentDaoImp extends BaseDaoImp implements
		ISysTagCommentDao {

	/**
	 * Creator and create time are always overwritten, even when the caller set them. A model that
	 * is not a SysTagComment fails the cast before anything is saved.
	 */
	@Override
	public String add(IBaseModel modelObj) throws Exception {
		SysTagComment sysTagComment = (SysTagComment) modelObj;
		sysTagComment.setDocCreator(UserUtil.getUser());
		sysTagComment.setDocCreateTime(new Date());
		return super.add(sysTagComment);
	}
	
	
	

}
