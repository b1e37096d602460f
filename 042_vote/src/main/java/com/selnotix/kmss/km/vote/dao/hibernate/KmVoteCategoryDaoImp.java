/*
 * Stores vote categories on top of the simple category DAO. It stamps the creator and creation
 * time on add, and the alteror and alteration time on update. Delete first unlinks the category
 * from km_imeeting_template rows with a native SQL update, then removes the category itself.
 */
package com.selnotix.kmss.km.vote.dao.hibernate;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.km.vote.dao.IKmVoteCategoryDao;
import com.selnotix.kmss.km.vote.model.KmVoteCategory;
import com.selnotix.kmss.sys.simplecategory.dao.hibernate.SysSimpleCategoryDaoImp;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

import org.hibernate.SQLQuery;

public class KmVoteCategoryDaoImp extends SysSimpleCategoryDaoImp implements
		IKmVoteCategoryDao {

	@Override
	public String add(IBaseModel modelObj) throws Exception {
		KmVoteCategory kmVoteCategory = (KmVoteCategory) modelObj;
		kmVoteCategory.setDocCreateTime(new Date());
		kmVoteCategory.setDocCreator(UserUtil.getUser());
		return super.add(kmVoteCategory);
	}

	@Override
	public void update(IBaseModel modelObj) throws Exception {
		KmVoteCategory kmVoteCategory = (KmVoteCategory) modelObj;
		kmVoteCategory.setDocAlterTime(new Date());
		kmVoteCategory.setDocAlteror(UserUtil.getUser());
		super.update(kmVoteCategory);
	}
	@Override
	public void delete(IBaseModel modelObj) throws Exception {
		// This runs before super.delete so that referencing template rows are cleared first. Any
		// exception from this update is swallowed, so the category delete still goes ahead when it
		// fails.
		try {
			String fdId = modelObj.getFdId();
			String sql = "update km_imeeting_template set fd_vote_category_id=null where fd_vote_category_id=?";
			SQLQuery query = getHibernateSession().createSQLQuery(sql);
			query.setParameter(0, fdId);
			query.executeUpdate();
		} catch (Exception e) {
		}
		super.delete(modelObj);
	}
}
