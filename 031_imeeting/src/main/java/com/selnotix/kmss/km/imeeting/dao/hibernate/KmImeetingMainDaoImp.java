/*
 * Extends the create-info base DAO with a bulk HQL update that points the listed meeting records
 * at a new template, plus an insert hook that stamps creation data. The update runs as a single
 * statement and returns the affected row count.
 */
package com.selnotix.kmss.km.imeeting.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseCreateInfoDaoImp;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.km.imeeting.dao.IKmImeetingMainDao;
import com.selnotix.kmss.km.imeeting.model.KmImeetingMain;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

import org.hibernate.query.Query;

public class KmImeetingMainDaoImp extends BaseCreateInfoDaoImp implements
        IKmImeetingMainDao {

    @Override
    public int updateDocumentTemplate(String ids, String templateId)
            throws Exception {
        StringBuilder hql = new StringBuilder(
                "update KmImeetingMain set fdTemplate.fdId=:templateId");
        // HQLUtil formats the id list that fills the IN clause, and the fdTemplate-not-null
        // condition leaves records that have no template unchanged.
        hql.append(" where fdId in(")
                .append(HQLUtil.replaceToSQLString(ids))
                .append(") and fdTemplate is not null");
        Query query = this.getHibernateSession().createQuery(hql.toString());
        query.setParameter("templateId", templateId);
        // The result is the row count from executeUpdate; being a bulk HQL statement, it bypasses
        // entities already loaded into the session.
        return query.executeUpdate();
    }

    @Override
    public String add(IBaseModel modelObj) throws Exception {
        KmImeetingMain kmImeetingMain = (KmImeetingMain) modelObj;
        // The creation time is always overwritten with the current moment, whereas the creator is
        // set only when it is absent.
        kmImeetingMain.setDocCreateTime(new Date());
        if (kmImeetingMain.getDocCreator() == null) {
            kmImeetingMain.setDocCreator(UserUtil.getUser());
        }
        return super.add(modelObj);
    }

}
