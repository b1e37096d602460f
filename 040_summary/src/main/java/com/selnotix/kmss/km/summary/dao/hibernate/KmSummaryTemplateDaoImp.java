/*
 * Stamps audit fields on summary templates before passing them to the inherited add and update.
 * Unlike the summary DAO, add overwrites the creator and creation time every time, so values the
 * caller sets are discarded. Update likewise always rewrites the alteror and alteration time.
 */
package com.selnotix.kmss.km.summary.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.km.summary.dao.IKmSummaryTemplateDao;
import com.selnotix.kmss.km.summary.model.KmSummaryTemplate;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

/**
 * 总结模板 DAO接口实现
 */
public class KmSummaryTemplateDaoImp extends BaseDaoImp implements
		IKmSummaryTemplateDao {

	@Override
	public String add(IBaseModel modelObj) throws Exception {
		KmSummaryTemplate kmSummaryTemplate = (KmSummaryTemplate) modelObj;
		kmSummaryTemplate.setDocCreator(UserUtil.getUser());
		kmSummaryTemplate.setDocCreateTime(new Date());
		return super.add(kmSummaryTemplate);
	}

	@Override
	public void update(IBaseModel modelObj) throws Exception {
		KmSummaryTemplate kmSummaryTemplate = (KmSummaryTemplate) modelObj;
		kmSummaryTemplate.setDocAlteror(UserUtil.getUser());
		kmSummaryTemplate.setDocAlterTime(new Date());
		super.update(kmSummaryTemplate);
	}

}
