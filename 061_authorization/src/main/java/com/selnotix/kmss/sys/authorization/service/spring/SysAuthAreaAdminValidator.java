/*
 * Decides whether the current user may edit an area or an area role, or may create one when no
 * record id is given. For an id, the model named by the model parameter is loaded by fdId through
 * the injected HQL builder and DAO session, and the rules then depend on whether the record is a
 * SysAuthRole or a SysAuthArea. A role passes through its type, through global admin status, or
 * through admin status on any area it is linked to. An area passes only for its own admin, and
 * anything else ends in false.
 */
package com.selnotix.kmss.sys.authorization.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.dao.HQLWrapper;
import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.common.dao.IHQLBuilder;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.authentication.intercept.IAuthenticationValidator;
import com.selnotix.kmss.sys.authentication.intercept.ValidatorRequestContext;
import com.selnotix.kmss.sys.authorization.model.SysAuthArea;
import com.selnotix.kmss.sys.authorization.model.SysAuthRole;
import com.selnotix.kmss.sys.authorization.model.SysAuthUra;
import com.selnotix.kmss.sys.authorization.util.SysAuthAreaHelper;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.Iterator;
import java.util.List;

import org.hibernate.query.Query;

/**
 * 机构内置参数校验
 * <br/>
 * recid：记录ID
 * <br/>
 * model: 要被校验的区域或角色模型，如：com.selnotix.kmss.sys.authorization.model.SysAuthArea
 *
 */
public class SysAuthAreaAdminValidator implements IAuthenticationValidator {

    private IBaseDao baseDao;
    private IHQLBuilder hqlBuilder;

    public void setBaseDao(IBaseDao baseDao) {
        this.baseDao = baseDao;
    }

    public void setHqlBuilder(IHQLBuilder hqlBuilder) {
        this.hqlBuilder = hqlBuilder;
    }

    @Override
    public boolean validate(ValidatorRequestContext validatorContext) throws Exception {
        String id = validatorContext.getValidatorParaValue("recid");
        if (StringUtil.isNull(id)) { // id为空，则为新建
            // 判断是否管理员，决定是否有权新建
            if (SysAuthAreaHelper.isAdmin()) {
                return true;
            } else {
                return false;
            }
        } else {  // id为非空，则为编辑
            HQLInfo hqlInfo = new HQLInfo();
            hqlInfo.setModelName(validatorContext.getValidatorPara("model"));
            String tableName = hqlInfo.getModelTable();
            hqlInfo.setWhereBlock(tableName+".fdId=:fdId");
            hqlInfo.setParameter("fdId", id);
            HQLWrapper hqlWrapper = hqlBuilder.buildQueryHQL(hqlInfo);
            Query query = baseDao.getHibernateSession().createQuery(hqlWrapper.getHql());
            HQLUtil.setParameters(query, hqlWrapper.getParameterList());// 设置值
            // uniqueResult gives null when no row matches; null fails both instanceof checks below
            // and falls through to false.
            IBaseModel model = (IBaseModel) query.uniqueResult();

            if (model instanceof SysAuthRole) {
                SysAuthRole sysAuthRole = (SysAuthRole) model;
                // System roles and roles that are not area roles are refused even for a global
                // admin, because this check runs first.
                if (sysAuthRole.isSysRole() || !sysAuthRole.isAreaRole()) return false;
                // A role whose fdType is "2" passes for any user who gets this far.
                if ("2".equals(sysAuthRole.getFdType()) || SysAuthAreaHelper.isAdmin()) return true;
                // 只要是角色所属任一区域的管理员即可
                List<SysAuthUra> uras = sysAuthRole.getAuthUra();
                // Areas are checked in the order the role's links are stored; the first one the
                // user administers ends the loop.
                for (SysAuthUra ura : uras) {
                    SysAuthArea sysAuthArea = ura.getAuthArea();
                    if (SysAuthAreaHelper.isAdmin(sysAuthArea.getFdId()))  return true;
                }
            } else if (model instanceof SysAuthArea) {
                SysAuthArea sysAuthArea = (SysAuthArea) model;
                // 判断是否是管理员
                if (SysAuthAreaHelper.isAdmin(sysAuthArea.getFdId())) return true;
            }
        }
        // Reached for a role with no area the user administers, an area the user doesn't
        // administer, or a model of another type.
        return false;
    }
}
