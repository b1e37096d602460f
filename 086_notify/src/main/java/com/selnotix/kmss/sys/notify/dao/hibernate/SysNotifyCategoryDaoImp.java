/*
 * Persists notification categories. Each update stamps the modification time and the current user
 * on the category before the inherited update stores it.
 */
package com.selnotix.kmss.sys.notify.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseCreateInfoDaoImp;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.notify.dao.ISysNotifyCategoryDao;
import com.selnotix.kmss.sys.notify.model.SysNotifyCategory;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

public class SysNotifyCategoryDaoImp extends BaseCreateInfoDaoImp
        implements ISysNotifyCategoryDao {

    @Override
    public void update(IBaseModel modelObj)
            throws Exception {
        SysNotifyCategory sysNotifyCategory = (SysNotifyCategory) modelObj;
        // The stamps are set before super.update so the stored row carries them. A model that is
        // not a SysNotifyCategory fails the cast above with ClassCastException.
        sysNotifyCategory.setFdModifyTime(new Date());
        sysNotifyCategory.setFdModify(UserUtil.getUser());
        super.update(sysNotifyCategory);
    }

}
