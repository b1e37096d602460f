/*
 * Extends ExtendDataDaoImp with a bulk HQL update that reassigns the scheme template of the listed
 * scheme records and returns how many rows changed. The update is a single database statement, so
 * entities already loaded in the session do not see the new template.
 */
package com.selnotix.kmss.km.imeeting.dao.hibernate;

import com.selnotix.kmss.km.imeeting.dao.IKmImeetingSchemeDao;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataDaoImp;
import com.selnotix.kmss.util.HQLUtil;

import org.hibernate.query.Query;

public class KmImeetingSchemeDaoImp extends ExtendDataDaoImp implements
        IKmImeetingSchemeDao {

    @Override
    public int updateDocumentTemplate(String ids, String templateId)
            throws Exception {
        StringBuilder hql = new StringBuilder(
                "update KmImeetingScheme set fdSchemeTemplate.fdId=:templateId");
        // Rows whose fdSchemeTemplate is null are skipped, so the update moves only schemes that
        // already have a template; HQLUtil formats the ids for the IN clause.
        hql.append(" where fdId in(")
                .append(HQLUtil.replaceToSQLString(ids))
                .append(") and fdSchemeTemplate is not null");
        Query query = this.getHibernateSession().createQuery(hql.toString());
        query.setParameter("templateId", templateId);
        return query.executeUpdate();
    }

}
