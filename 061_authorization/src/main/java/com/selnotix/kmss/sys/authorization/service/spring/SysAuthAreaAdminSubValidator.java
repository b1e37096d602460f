/*
 * Decides whether the current user may create or edit an area record. With no record id, only a
 * global area admin passes. With an id, the model parameter must name SysAuthArea, and the user
 * passes if SysAuthAreaHelper accepts them as admin of that id, or if the record's hierarchy id
 * contains the id of any area the user administers. That second case runs two HQL queries through
 * the injected builder and DAO session, and the area ids found by the first become parameters of
 * the second.
 */
package com.selnotix.kmss.sys.authorization.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.dao.HQLWrapper;
import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.common.dao.IHQLBuilder;
import com.selnotix.kmss.sys.authentication.intercept.IAuthenticationValidator;
import com.selnotix.kmss.sys.authentication.intercept.ValidatorRequestContext;
import com.selnotix.kmss.sys.authorization.model.SysAuthArea;
import com.selnotix.kmss.sys.authorization.util.SysAuthAreaHelper;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.List;

import org.hibernate.query.Query;

/**
 * 验证区域模型的编辑权限
 *
 * 内置参数校验
 * ：<br/>
 * recid：记录ID<br/>
 * model：模型名称，仅支持sysAuthArea
 *
 */
public class SysAuthAreaAdminSubValidator  implements IAuthenticationValidator {
    /**
     * Both collaborators are set by injection and must be present before validate reaches the
     * query branch; the create path and the direct admin check never touch them.
     */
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
            // Any other model value, including null, is refused for an existing record.
            if (SysAuthArea.class.getName().equals(validatorContext.getValidatorPara("model"))) {
                // 判断是否是管理员
                if (SysAuthAreaHelper.isAdmin(id)) return true;
                // 查询当前用户作为管理员的所有区域
                String modelName = validatorContext.getValidatorPara("model");
                HQLInfo hqlInfo = new HQLInfo();
                hqlInfo.setModelName(modelName);
                String tableName = hqlInfo.getModelTable();
                // The left join to authAreaAdmin with saa.fdId = :userId keeps only the areas that
                // list the current user among their admins.
                hqlInfo.setJoinBlock(" left join " + tableName + ".authAreaAdmin saa");
                hqlInfo.setWhereBlock(" saa.fdId = :userId ");
                hqlInfo.setParameter("userId", UserUtil.getUser().getFdId());
                HQLWrapper hqlWrapper = hqlBuilder.buildQueryHQL(hqlInfo);
                Query query = baseDao.getHibernateSession().createQuery(hqlWrapper.getHql());
                HQLUtil.setParameters(query, hqlWrapper.getParameterList());// 设置值
                List<SysAuthArea> areas = query.list();
                // No administered area means no parent area to grant rights from; returning here
                // also keeps the or-group below from being built empty.
                if (areas == null || areas.size() == 0) return false;

                //查询是否是areas的子区域的模型
                HQLInfo h = new HQLInfo();
                h.setModelName(modelName);
                h.setSelectBlock(" fdId "); // 只查询fdId
                String whereBlock = tableName + ".fdId = :fdId and (";
                // For two areas A and B the loop yields tableName.fdId = :fdId and
                // (tableName.fdHierarchyId like :parentId_0 or tableName.fdHierarchyId like
                // :parentId_1), with the parameters set to %A% and %B%.
                for (int i=0; i<areas.size(); i++) {
                    if (i == areas.size() -1 ) {
                        whereBlock +=  tableName + ".fdHierarchyId like :parentId_" + i;
                    } else {
                        whereBlock +=  tableName + ".fdHierarchyId like :parentId_" + i + " or ";
                    }
                    h.setParameter("parentId_"+i, "%" + areas.get(i).getFdId() + "%");
                }
                whereBlock += ")";
                h.setWhereBlock(whereBlock);
                h.setParameter("fdId", id);
                HQLWrapper wrapper = hqlBuilder.buildQueryHQL(h);
                query = baseDao.getHibernateSession().createQuery(wrapper.getHql());
                HQLUtil.setParameters(query, wrapper.getParameterList());// 设置值
                List list = query.list();
                // Any row back means the record's hierarchy id contains one of the user's area
                // ids.
                if (list != null && list.size() > 0) return true;
                return false;
            } else {
                return false;
            }
        }
    }
}
