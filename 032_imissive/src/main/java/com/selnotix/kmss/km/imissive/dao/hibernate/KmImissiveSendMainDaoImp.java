/*
 * Persists KmImissiveSendMain records through the inherited KmImissiveMainDaoImp and keeps the
 * KmImissiveSendMainPortlet cache in step with writes. add and update call the parent first and
 * purge cache entries only when the status's first character is '3' or higher. delete always
 * purges. updateDocumentTemplate reassigns templates in one bulk HQL statement and purges nothing.
 */
package com.selnotix.kmss.km.imissive.dao.hibernate;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.km.imissive.dao.IKmImissiveSendMainDao;
import com.selnotix.kmss.km.imissive.model.KmImissiveSendMain;
import com.selnotix.kmss.km.imissive.model.KmImissiveSendTemplate;
import com.selnotix.kmss.km.imissive.service.spring.KmImissiveSendMainPortlet;
import com.selnotix.kmss.sys.cache.KmssCache;
import com.selnotix.kmss.sys.category.model.SysCategoryMain;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.query.Query;

public class KmImissiveSendMainDaoImp extends KmImissiveMainDaoImp
		implements IKmImissiveSendMainDao {

	@Override
	public int updateDocumentTemplate(String ids, String templateId)
			throws Exception {
		StringBuilder sb = new StringBuilder();
		sb.append("update KmImissiveSendMain set fdTemplate.fdId=:templateId");
		sb.append(" where fdId in(");
		// The ids text is spliced into the in-list after HQLUtil conversion, while templateId is
		// bound as a named parameter. The result is the count of rows the bulk update changed.
		sb.append(HQLUtil.replaceToSQLString(ids));
		sb.append(")");
		Query query = getHibernateSession().createQuery(sb.toString());
		query.setParameter("templateId", templateId);
		return query.executeUpdate();
	}

	@Override
	public String add(IBaseModel modelObj) throws Exception {
		KmImissiveSendMain sendMain = (KmImissiveSendMain) modelObj;
		super.add(modelObj);
		// docStatus must be non-null and non-empty, since its first character is read. For
		// example, "30" triggers the purge because '3' >= '3', and "20" does not. If super.add
		// throws, the cache is left untouched.
		if (sendMain.getDocStatus().charAt(0) >= '3') {
			clearCache(sendMain);
		}
		return modelObj.getFdId();
	}

	@Override
	public void update(IBaseModel modelObj) throws Exception {
		KmImissiveSendMain sendMain = (KmImissiveSendMain) modelObj;
		super.update(modelObj);
		if (sendMain.getDocStatus().charAt(0) >= '3') {
			clearCache(sendMain);
		}
	}

	@Override
	public void delete(IBaseModel modelObj) throws Exception {
		KmImissiveSendMain sendMain = (KmImissiveSendMain) modelObj;
		super.delete(modelObj);
		// Deletion purges regardless of status.
		clearCache(sendMain);
	}

	// removes portlet cache entries whose key contains a category, template or "all"
	private void clearCache(KmImissiveSendMain sendMain) {
		// Entries are scoped to the portlet class, so no other region is touched.
		KmssCache cache = new KmssCache(KmImissiveSendMainPortlet.class);
		List<String> keys = new ArrayList<String>();
		KmImissiveSendTemplate template = sendMain.getFdTemplate();
		if (template != null) {
			String fdTemplateId = template.getFdId();
			SysCategoryMain category = template.getDocCategory();
			if (category != null) {
				String fdHierarchyId = category.getFdHierarchyId();
				if (StringUtil.isNotNull(fdHierarchyId)) {
					// Splitting "x1x2x" on "x" gives "", "1" and "2", because String.split drops
					// trailing empties. The template id is appended next, and "all" is appended
					// even without a template.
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
				// Only keys passing isNotNull become patterns, each with % on both sides, e.g.
				// "%1%".
				cachekeys.add("%" + key + "%");
			}
		}
		if (logger.isDebugEnabled()) {
			logger.debug("清除缓存，包含以下规则的KEY：" + cachekeys);
		}
		cache.removePattern(cachekeys);
	}
}
