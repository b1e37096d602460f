/*
 * Persists survey main records and keeps the KmssCache of KmPindagateMainServiceImp in step with
 * them. add stamps the creator and creation time. add and update clear the cache only when
 * docStatus starts with '3' or higher, and delete clears it whatever the status.
 * updateIndagateStatus clears it after a bulk HQL status change. Cache clearing builds '%key%'
 * patterns from the parts of the template category's hierarchy id plus 'all'. The statistic
 * methods copy one survey's source rows into the history table and delete them, so copying after
 * the delete would find no rows.
 */
package com.selnotix.kmss.km.pindagate.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.km.pindagate.dao.IKmPindagateMainDao;
import com.selnotix.kmss.km.pindagate.model.KmPindagateMain;
import com.selnotix.kmss.km.pindagate.model.KmPindagateTemplate;
import com.selnotix.kmss.km.pindagate.service.spring.KmPindagateMainServiceImp;
import com.selnotix.kmss.sys.cache.KmssCache;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.hibernate.Query;

public class KmPindagateMainDaoImp extends BaseDaoImp implements IKmPindagateMainDao {


    /**
     * Creator and creation time are set here before saving, so values the caller sets are
     * overwritten.
     */
    @Override
    public String add(IBaseModel modelObj) throws Exception {
        KmPindagateMain kmPindagateMain = (KmPindagateMain) modelObj;
        kmPindagateMain.setDocCreator(UserUtil.getUser());
        kmPindagateMain.setDocCreateTime(new Date());
        super.add(kmPindagateMain);
        // Only the first character is compared, so "30", "31" and "32" all clear the cache while
        // "20" does not; docStatus must be non-null and non-empty or charAt throws.
        if (kmPindagateMain.getDocStatus().charAt(0) >= '3') {
            clearCache(kmPindagateMain);
        }
        return kmPindagateMain.getFdId();
    }

    /**
     * Removes cached entries whose keys contain any hierarchy id segment of the survey's category,
     * or 'all'. Example: hierarchy id "xaxbx" splits into "", "a" and "b"; the empty part is
     * skipped, giving the patterns %a%, %b% and %all%.
     */
    private void clearCache(KmPindagateMain kmPindagateMain) {
        KmssCache cache = new KmssCache(KmPindagateMainServiceImp.class);
        List<String> keys = new ArrayList<String>();
        KmPindagateTemplate template = kmPindagateMain.getKmPindagateTemplate();
        if (template != null) {
            // When a template is present, its docCategory is dereferenced without a null check, so
            // it must be set.
            String fdHierarchyId = template.getDocCategory().getFdHierarchyId();
            if (StringUtil.isNotNull(fdHierarchyId)) {
                // keys is replaced rather than appended to, so the initial empty list is used only
                // when there is no template or no hierarchy id.
                keys = ArrayUtil.convertArrayToList(fdHierarchyId.split("x"));
            }
        }
        // Added in every case, so entries matching 'all' are cleared even when there is no
        // template.
        keys.add("all");
        List<String> cachekeys = new ArrayList<String>();
        for (String key : keys) {
            if (StringUtil.isNotNull(key)) {
                cachekeys.add(new StringBuilder("%").append(key).append("%").toString());
            }
        }
        if (logger.isDebugEnabled()) {
            logger.debug(new StringBuilder("清除缓存，包含以下规则的KEY：").append(cachekeys).toString());
        }
        cache.removePattern(cachekeys);
    }


    @Override
    public void update(IBaseModel modelObj) throws Exception {
        KmPindagateMain kmPindagateMain = (KmPindagateMain) modelObj;
        super.update(modelObj);
        // Uses the same first-character rule as add, applied after the record is saved.
        if (kmPindagateMain.getDocStatus().charAt(0) >= '3') {
            clearCache(kmPindagateMain);
        }
    }


    @Override
    public void delete(IBaseModel modelObj) throws Exception {
        KmPindagateMain kmPindagateMain = (KmPindagateMain) modelObj;
        super.delete(modelObj);
        // Unlike add and update, this clears the cache whatever the deleted record's status.
        clearCache(kmPindagateMain);
    }

    @Override
    public void insertStatisticHistory(String fdActionId) throws Exception {
        // Native SQL copy of every source row for the survey. The history rows keep the same fd_id
        // values as the source rows.
        String sql = "insert into km_pindagate_statistic_history(fd_id,fd_action_id,fd_response_id,fd_question_id,fd_option,fd_value) select fd_id,fd_action_id,fd_response_id,fd_question_id,fd_option,fd_value from km_pindagate_statistic_sources where fd_action_id = ? ";
        Query query = getHibernateSession().createSQLQuery(sql);
        query.setParameter(0, fdActionId);
        query.executeUpdate();
    }

    @Override
    public void updateIndagateStatus(String id, String status) throws Exception {
        // The bulk HQL update bypasses the session. The entity is then loaded only to find its
        // template. A session-cached instance that still holds the old status works here, because
        // clearCache reads only the template.
        String hql = "update KmPindagateMain kmPim set docStatus=:status where kmPim.fdId=:id";
        Query query = getHibernateSession().createQuery(hql);
        query.setParameter("status", status);
        query.setParameter("id", id);
        query.executeUpdate();
        KmPindagateMain kmPindagateMain = getHibernateSession().get(KmPindagateMain.class, id);
        if (kmPindagateMain != null) {
            clearCache(kmPindagateMain);
        }
    }

    @Override
    public void deleteStatisticSourceData(String fdActionId) throws Exception {
        // Bulk HQL delete of all source rows for the survey; the history copy must run before it
        // if those rows are to be kept.
        String hql = "delete KmPindagateStatisticSources where fdActionId = :fdActionId";
        getHibernateSession().createQuery(hql).setParameter("fdActionId", fdActionId).executeUpdate();
    }

}
