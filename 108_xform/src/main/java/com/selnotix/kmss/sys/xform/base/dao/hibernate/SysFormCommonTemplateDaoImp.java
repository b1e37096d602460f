/*
 * A form template DAO that fills in creation defaults on the model and then hands the insert to
 * BaseDaoImp.add.
 */
package com.selnotix.kmss.sys.xform.base.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.xform.base.dao.ISysFormCommonTemplateDao;
import com.selnotix.kmss.sys.xform.base.model.SysFormCommonTemplate;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

public class SysFormCommonTemplateDaoImp extends BaseDaoImp implements ISysFormCommonTemplateDao{

    @Override
	public String add(IBaseModel modelObj) throws Exception {
        SysFormCommonTemplate model = (SysFormCommonTemplate) modelObj;
        // Only a null creation time is set to the current time, so a timestamp that the caller
        // already set is kept.
        if (model.getFdCreateTime() == null) {
            model.setFdCreateTime(new Date());
        }
        // A null creator is replaced by the current user from UserUtil. The cast above throws
        // ClassCastException for any model that is not a SysFormTemplate.
        if (model.getFdCreator() == null) {
            model.setFdCreator(UserUtil.getUser());
        }
        return super.add(modelObj);
    }

}
