/*
 * Looks up and maintains the mapping rows between roles, areas and org elements stored in
 * sys_auth_ura. findList builds an HQL query by role, optionally excluding one area. updateOldData
 * gives legacy rows that have neither an id nor an area a generated id through native SQL.
 * addPrimaryKey hands the schema change to the DAO.
 */
package com.selnotix.kmss.sys.authorization.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.authorization.dao.ISysAuthUraDao;
import com.selnotix.kmss.sys.authorization.model.SysAuthUra;
import com.selnotix.kmss.sys.authorization.service.ISysAuthUraService;
import com.selnotix.kmss.util.IDGenerator;

import java.util.List;

import org.hibernate.Session;
import org.springframework.util.StringUtils;

public class SysAuthUraServiceImp extends BaseServiceImp implements
        ISysAuthUraService {

    @Override
    public List<SysAuthUra> findList(String roleId, String areaId) throws Exception {
        HQLInfo hqlInfo = new HQLInfo();
        StringBuilder whereBlock = new StringBuilder();
        // 用户角色关系映射过滤
        whereBlock.append("sysAuthUra.authRole.fdId=:roleId");

        // 有权限域，过滤掉
        if (StringUtils.hasText(areaId)) {
            // Rows in the given area are excluded. A null or blank areaId adds no area condition,
            // so every row of the role is returned.
            whereBlock.append(" and sysAuthUra.authArea.fdId!=:areaId");
            hqlInfo.setParameter("areaId", areaId);
        }

        hqlInfo.setWhereBlock(whereBlock.toString());
        hqlInfo.setParameter("roleId", roleId);

        // Uses the inherited findList(HQLInfo) with the named parameters bound above.
        return (List<SysAuthUra>) this.findList(hqlInfo);
    }

    @Override
    public void updateOldData() throws Exception {
        final String QUERY_ROLE = "select fd_roleid, fd_orgelementid from sys_auth_ura "
                + "where fd_id is null and fd_areaid is null";
        Session session = getBaseDao().getHibernateSession();
        // Each element is an Object[] holding the role id and the org element id of a row that
        // lacks both fd_id and fd_areaid.
        List<Object[]> resultList = session.createNativeQuery(QUERY_ROLE).list();
        for (Object[] values : resultList) {
            StringBuilder updateRoleSql = new StringBuilder();
            // A fresh ID is generated for each selected pair and written into the statement text.
            // Repeating the null fd_id and fd_areaid conditions limits the update to the legacy
            // rows of that pair.
            updateRoleSql
                    .append("update sys_auth_ura set fd_id='")
                    .append(IDGenerator.generateID())
                    .append("' where fd_roleid=? and fd_orgelementid=? ")
                    .append(
                            "and fd_areaid is null and fd_id is null");
			// The synchronized query space ties this native update to the sys_auth_ura table for
			// Hibernate's flush and cache handling.
			session.createNativeQuery(updateRoleSql.toString())
                    .addSynchronizedQuerySpace("sys_auth_ura")
                    .setString(0, obj2Str(values[0]))
                    .setString(1, obj2Str(values[1])).executeUpdate();
        }
    }

    @Override
    public void addPrimaryKey() throws Exception {
        ((ISysAuthUraDao)getBaseDao()).addPrimaryKey();
    }

    /**
     * Returns null for a null value instead of the text "null".
     */
    private String obj2Str(Object obj) {
        String str = null;
        if (obj != null) {
            str = obj.toString();
        }
        return str;
    }
}
