/*
 * Extends KmImissiveMainDaoImp for KmImissiveReceiveMain. It adds a bulk template reassignment and
 * clears cached KmImissiveReceiveMainPortlet entries after writes. add and update run the parent
 * first, which derives the year-based number date and, on add, stamps the creator, and then clear
 * the cache only when docStatus starts with '3' or higher. delete always clears it. clearCache
 * builds patterns from the template's category hierarchy ids, the template id and "all", and
 * removes cache keys matching any of them.
 */
package com.selnotix.kmss.km.imissive.dao.hibernate;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.km.imissive.dao.IKmImissiveReceiveMainDao;
import com.selnotix.kmss.km.imissive.model.KmImissiveReceiveMain;
import com.selnotix.kmss.km.imissive.model.KmImissiveReceiveTemplate;
import com.selnotix.kmss.km.imissive.service.spring.KmImissiveReceiveMainPortlet;
import com.selnotix.kmss.sys.cache.KmssCache;
import com.selnotix.kmss.sys.category.model.SysCategoryMain;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.query.Query;

public class KmImissiveReceiveMainDaoImp extends KmImissiveMainDaoImp
        implements IKmImissiveReceiveMainDao {

    @Override
    public int updateDocumentTemplate(String ids, String templateId)
            throws Exception {
        // Ids are spliced into the IN list via HQLUtil.replaceToSQLString, while the template id
        // is bound as a named parameter; the result is the number of rows changed.
        String hql = "update KmImissiveReceiveMain set fdTemplate.fdId=:templateId where fdId in("
                + HQLUtil.replaceToSQLString(ids) + ")";
        Query query = getHibernateSession().createQuery(hql);
        query.setParameter("templateId", templateId);
        return query.executeUpdate();
    }

    @Override
    public String add(IBaseModel modelObj) throws Exception {
        KmImissiveReceiveMain sendMain = (KmImissiveReceiveMain) modelObj;
        super.add(modelObj);
        // Only the first character of docStatus is compared, so "30" qualifies and "20" does not;
        // a null or empty status throws here, after super.add has already run.
        if (sendMain.getDocStatus().charAt(0) >= '3') {
            clearCache(sendMain);
        }
        // The id is read back from the model, which the parent's add is relied on to have set.
        return modelObj.getFdId();
    }

    @Override
    public void update(IBaseModel modelObj) throws Exception {
        KmImissiveReceiveMain sendMain = (KmImissiveReceiveMain) modelObj;
        super.update(modelObj);
        if (sendMain.getDocStatus().charAt(0) >= '3') {
            clearCache(sendMain);
        }
    }

    @Override
    public void delete(IBaseModel modelObj) throws Exception {
        KmImissiveReceiveMain sendMain = (KmImissiveReceiveMain) modelObj;
        super.delete(modelObj);
        // Cache entries are cleared on every delete, whatever the document's status was.
        clearCache(sendMain);
    }

    private void clearCache(KmImissiveReceiveMain sendMain) {
        KmssCache cache = new KmssCache(KmImissiveReceiveMainPortlet.class);
        List<String> keys = new ArrayList<String>();
        KmImissiveReceiveTemplate template = sendMain.getFdTemplate();
        if (template != null) {
            String fdTemplateId = template.getFdId();
            SysCategoryMain category = template.getDocCategory();
            if (category != null) {
                String fdHierarchyId = category.getFdHierarchyId();
                if (StringUtil.isNotNull(fdHierarchyId)) {
                    // Hierarchy segments split on 'x' become keys: "x1ax2bx" gives "", "1a" and
                    // "2b", because split keeps the leading empty piece and drops the trailing
                    // one. The empty piece is skipped by the null check below.
                    keys = ArrayUtil.convertArrayToList(fdHierarchyId.split("x"));
                }
            }
            // The template id is added even when there is no category, so a template alone still
            // yields one specific key.
            keys.add(fdTemplateId);
        }
        // "all" is always added, so entries under it are cleared even when the document has no
        // template.
        keys.add("all");
        List<String> cachekeys = new ArrayList<String>();
        for (String key : keys) {
            if (StringUtil.isNotNull(key)) {
                // Each non-empty key is wrapped as a pattern: a template id "t1" becomes "%t1%",
                // matching keys that contain it, as the debug message below describes.
                cachekeys.add("%" + key + "%");
            }
        }
        if (logger.isDebugEnabled()) {
            logger.debug("清除缓存，包含以下规则的KEY：" + cachekeys);
        }
        cache.removePattern(cachekeys);
    }

}
