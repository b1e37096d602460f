/*
 * Saves vote comments through the base DAO, setting the current user as creator and the current
 * time as creation time before the insert.
 */
package com.selnotix.kmss.km.vote.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.km.vote.dao.IKmVoteMainDao;
import com.selnotix.kmss.km.vote.model.KmVoteComment;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

public class KmVoteCommentDaoImp extends BaseDaoImp implements IKmVoteMainDao {

	@Override
	public String add(IBaseModel modelObj) throws Exception {
		KmVoteComment main = (KmVoteComment) modelObj;
		main.setDocCreateTime(new Date());
		main.setDocCreator(UserUtil.getUser());
		return super.add(main);
	}

}
