/*
 * Stamps each new category record with the current time and the current user as creator, then
 * hands it to the inherited tree DAO add. Any model passed in must implement IBaseCreateInfoModel
 * or the cast fails before anything is stored.
 */
package com.selnotix.kmss.sys.anonym.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseTreeDaoImp;
import com.selnotix.kmss.common.model.IBaseCreateInfoModel;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.anonym.dao.ISysAnonymCateDao;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

public class SysAnonymCateDaoImp extends BaseTreeDaoImp implements ISysAnonymCateDao {

    @Override
    public String add(IBaseModel modelObj) throws Exception {
        IBaseCreateInfoModel cateModel = (IBaseCreateInfoModel) modelObj;
        cateModel.setDocCreateTime(new Date());
        cateModel.setDocCreator(UserUtil.getUser());
        return super.add(modelObj);
    }
}
