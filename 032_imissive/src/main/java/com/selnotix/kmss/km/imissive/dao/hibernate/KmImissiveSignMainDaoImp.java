/*
 * Persists KmImissiveSignMain records through KmImissiveMainDaoImp and purges matching
 * KmImissiveSignMainPortlet cache entries after writes. add and update purge only for statuses
 * starting at '3' or above, and delete purges every time. The patterns are built from the
 * template's hierarchy pieces, its id and "all". updateDocumentTemplate changes the template of
 * many rows in one HQL update and leaves the cache alone.
 */
package com.selnotix.kmss.km.imissive.dao.hibernate;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.km.imissive.dao.IKmImissiveSignMainDao;
import com.selnotix.kmss.km.imissive.model.KmImissiveSignMain;
import com.selnotix.kmss.km.imissive.model.KmImissiveSignTemplate;
import com.selnotix.kmss.km.imissive.service.spring.KmImissiveSignMainPortlet;
import com.selnotix.kmss.sys.cache.KmssCache;
import com.selnotix.kmss.sys.category.model.SysCategoryMain;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.query.Query;

public class KmImissiveSignMainDaoImp extends KmImissiveMainDaoImp
		implements IKmImissiveSignMainDao {

	@Override
	public int updateDocumentTemplate(String ids, String templateId)
			throws Exception {
		StringBuilder sb = new StringBuilder();
		sb.append("update KmImissiveSignMain set fdTemplate.fdId=:templateId");
		sb.append(" where fdId in(");
		// Only templateId is a bound parameter; ids enters the statement text after HQLUtil
		// conversion. The return value is the number of rows updated.
		sb.append(HQLUtil.replaceToSQLString(ids));
		sb.append(")");
		Query query = getHibernateSession().createQuery(sb.toString());
		query.setParameter("templateId", templateId);
		return query.executeUpdate();
	}

	@Override
	public String add(IBaseModel modelObj) throws Exception {
		KmImissiveSignMain sendMain = (KmImissiveSignMain) modelObj;
		super.add(modelObj);
		// The first character of docStatus is compared, so the status must be non-null and
		// non-empty. For example, "31" purges and "11" does not. The purge runs only after
		// super.add returns.
		if (sendMain.getDocStatus().charAt(0) >= '3') {
			clearCache(sendMain);
		}
		return modelObj.getFdId();
	}

	@Override
	public void update(IBaseModel modelObj) throws Exception {
		KmImissiveSignMain sendMain = (KmImissiveSignMain) modelObj;
		super.update(modelObj);
		if (sendMain.getDocStatus().charAt(0) >= '3') {
			clearCache(sendMain);
		}
	}

	@Override
	public void delete(IBaseModel modelObj) throws Exception {
		KmImissiveSignMain sendMain = (KmImissiveSignMain) modelObj;
		super.delete(modelObj);
		// Unlike add and update, deletion purges unconditionally.
		clearCache(sendMain);
	}

	// removes portlet cache entries whose key contains a category, template or "all"
	private void clearCache(KmImissiveSignMain sendMain) {
		// This cache is scoped to the sign portlet class.
		KmssCache cache = new KmssCache(KmImissiveSignMainPortlet.class);
		List<String> keys = new ArrayList<String>();
		KmImissiveSignTemplate template = sendMain.getFdTemplate();
		if (template != null) {
			String fdTemplateId = template.getFdId();
			SysCategoryMain category = template.getDocCategory();
			if (category != null) {
				String fdHierarchyId = category.getFdHierarchyId();
				if (StringUtil.isNotNull(fdHierarchyId)) {
					// For hierarchy "x7x9x", the split gives "", "7" and "9". The template id and
					// then "all" are added after them.
					keys = ArrayUtil.convertArrayToList(
							fdHierarchyId.split("x"));
				}
			}
			keys.add(fdTemplateId);
		}
		keys.add("all");
		List<String> cachekeys = new ArrayList<String>();
		for (String key : keys) {
			if (StringUtil.isNotNull(key)) {
				// Keys failing isNotNull are skipped, and the rest become "%key%" patterns, e.g.
				// "%7%".
				cachekeys.add("%" + key + "%");
			}
		}
		if (logger.isDebugEnabled()) {
			logger.debug("清除缓存，包含以下规则的KEY：" + cachekeys);
		}
		cache.removePattern(cachekeys);
	}

}
