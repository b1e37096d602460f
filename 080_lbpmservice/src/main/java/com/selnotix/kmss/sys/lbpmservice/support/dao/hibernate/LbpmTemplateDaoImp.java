/*
 * Stores LbpmTemplate rows through BaseCoreInnerDaoImp, filling a missing creator and create time
 * on both add and update, and offers a bulk HQL update that clears the default flag from sibling
 * common templates. Callers that save a common default template can use clearDefaultFlag to keep
 * it the only default sharing its fdModelName and fdKey.
 */
package com.selnotix.kmss.sys.lbpmservice.support.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseCoreInnerDaoImp;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.lbpmservice.support.dao.ILbpmTemplateDao;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmTemplate;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

public class LbpmTemplateDaoImp extends BaseCoreInnerDaoImp implements
        ILbpmTemplateDao {

    /**
     * 如果当前是默认模板，需要将同模块还是同分系统的模板取消默认
     * 
     * @param lbpmTemplate
     */
    @Override
    public void clearDefaultFlag(LbpmTemplate lbpmTemplate) {
        // Acts only when the template is both common and default; every other undeleted common
        // template with the same fdModelName and fdKey, excluding this fdId, that is still default
        // gets fdIsDefault set to false in one statement.
        if (lbpmTemplate.getFdIsCommon() && lbpmTemplate.getFdIsDefault()) {
            StringBuffer whereBlock = new StringBuffer(50);
            // Two parameter names are needed because the assigned value is false while the filter
            // value, bound as fdIsDefaults, is true.
            whereBlock.append("update LbpmTemplate set fdIsDefault = :fdIsDefault");
            whereBlock.append(" where fdModelName = :fdModelName");
            whereBlock.append(" and fdKey = :fdKey");
            whereBlock.append(" and fdId != :fdId");
            whereBlock.append(" and fdIsDefault = :fdIsDefaults");
            whereBlock.append(" and fdIsCommon = :fdIsCommon");
            whereBlock.append(" and fdIsDelete = :fdIsDelete");
            getHibernateSession().createQuery(whereBlock.toString())
                    .setBoolean("fdIsDefault", Boolean.FALSE).setString(
                            "fdModelName", lbpmTemplate.getFdModelName())
                    .setString("fdKey", lbpmTemplate.getFdKey()).setString(
                            "fdId", lbpmTemplate.getFdId()).setBoolean(
                            "fdIsDefaults", Boolean.TRUE).setBoolean(
                            "fdIsCommon", Boolean.TRUE).setBoolean(
                            "fdIsDelete", Boolean.FALSE).executeUpdate();
        }
    }

    @Override
    public String add(IBaseModel modelObj) throws Exception {
        LbpmTemplate lbpmTemplate = (LbpmTemplate) modelObj;
        // Defaults apply only to null fields, so a creator or create time supplied by the caller
        // is kept.
        if (lbpmTemplate.getFdCreator() == null) {
            lbpmTemplate.setFdCreator(UserUtil.getUser());
        }
        if (lbpmTemplate.getFdCreateTime() == null) {
            lbpmTemplate.setFdCreateTime(new Date());
        }
        return super.add(lbpmTemplate);
    }

    /**
     * Repeats the add defaults, so a template updated with no creator or create time takes the
     * current user and the update moment.
     */
    @Override
    public void update(IBaseModel modelObj) throws Exception {
        LbpmTemplate lbpmTemplate = (LbpmTemplate) modelObj;
        if (lbpmTemplate.getFdCreator() == null) {
            lbpmTemplate.setFdCreator(UserUtil.getUser());
        }
        if (lbpmTemplate.getFdCreateTime() == null) {
            lbpmTemplate.setFdCreateTime(new Date());
        }
        super.update(modelObj);
    }

}
