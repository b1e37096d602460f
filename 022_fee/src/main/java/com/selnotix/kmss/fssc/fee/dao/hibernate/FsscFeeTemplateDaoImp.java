/*
 * Fills in a template's creator and creation time when they are missing, then stores it through
 * the base DAO.
 */
package com.selnotix.kmss.fssc.fee.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.fssc.fee.dao.IFsscFeeTemplateDao;
import com.selnotix.kmss.fssc.fee.model.FsscFeeTemplate;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

public class FsscFeeTemplateDaoImp extends BaseDaoImp implements IFsscFeeTemplateDao {

	@Override
	public String add(IBaseModel modelObj) throws Exception {
		 // Any model that is not an FsscFeeTemplate makes this cast throw ClassCastException.
		 FsscFeeTemplate fsscFeeTemplate = (FsscFeeTemplate) modelObj;
		// Each default applies only when the field is null, so values the caller already set are
		// kept.
		if (fsscFeeTemplate.getDocCreator() == null) {
			fsscFeeTemplate.setDocCreator(UserUtil.getUser());
		}

		if (fsscFeeTemplate.getDocCreateTime() == null) {
			fsscFeeTemplate.setDocCreateTime(new Date());
		}

		// The defaults are set before this call so the stored record carries them; the base add
		// result is returned unchanged.
		return super.add(fsscFeeTemplate);
	}
}
