/*
 * Moves records into a chosen authorization area by bulk HQL updates that set authArea.fdId on
 * rows selected by id. updateChgArea takes one of two paths. Without a category name, the form's
 * model is updated through its own dictionary service. With one, the shared category model is
 * updated first, then its templates, and documents are reached through those templates. Four
 * independent "true" flags select the categories, their descendants, their documents and their
 * descendants' documents. Ids travel as comma-separated strings, and names are checked as dotted
 * identifiers before they are spliced into HQL.
 */
package com.selnotix.kmss.sys.authorization.service.spring;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.authorization.forms.AreaChgForm;
import com.selnotix.kmss.sys.authorization.service.IAreaChgService;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.hibernate.spi.HibernateWrapper;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.springframework.util.Assert;

public class AreaChgServiceImp implements IAreaChgService {

	/**
	 * Entity name of the shared category model; the category-name path updates it and also
	 * searches it for descendants.
	 */
	private static final String SYS_CATEGORY_MAIN_MODEL = "com.selnotix.kmss.sys.category.model.SysCategoryMain";

	@Override
	public void updateChgArea(AreaChgForm areaChgForm) throws Exception {

		// In this path the form's own model holds the categories, and its dictionary entry
		// supplies the service bean.
		if (StringUtil.isNull(areaChgForm.getCategoryName())) { // 基本模块，如组织架构、角色等
			SysDictModel docDict = SysDataDict.getInstance()
					.getModel(areaChgForm.getModelName());
			IBaseService service = (IBaseService) SpringBeanUtil
					.getBean(docDict.getServiceBean());

			// Without a target area nothing changes, in either path.
			if (StringUtil.isNotNull(areaChgForm.getAuthAreaId())) {
				if ("true".equals(areaChgForm.getThisCateCheck())) {
					updateCatetoryList(service, areaChgForm.getModelName(),
							areaChgForm.getFdIds(),
							areaChgForm.getAuthAreaId());
				}

				if ("true".equals(areaChgForm.getThisCateChildCheck())) {
					// fdIds must have text or Assert.hasText throws; a null result (no
					// descendants) turns the update that follows into a no-op.
					String cateIds = getAllChildCategory(service,
							areaChgForm.getModelName(), areaChgForm.getFdIds());
					updateCatetoryList(service, areaChgForm.getModelName(),
							cateIds, areaChgForm.getAuthAreaId());
				}

				if ("true".equals(areaChgForm.getThisCateDocCheck())) {
					// Here the document's foreign-key property takes the template property's
					// place, so documents are matched directly on category ids.
					updateDocList(service, areaChgForm.getMainModelName(),
							areaChgForm.getDocFkName(), areaChgForm.getFdIds(),
							areaChgForm.getAuthAreaId());
				}

				if ("true".equals(areaChgForm.getThisCateChildDocCheck())) {
					String cateIds = getAllChildCategory(service,
							areaChgForm.getModelName(), areaChgForm.getFdIds());
					updateDocList(service, areaChgForm.getMainModelName(),
							areaChgForm.getDocFkName(), cateIds,
							areaChgForm.getAuthAreaId());
				}
			}
		} else {
			// 标准分类+模板+文档
			IBaseService service = (IBaseService) SpringBeanUtil
					.getBean("sysCategoryMainService");

			if (StringUtil.isNotNull(areaChgForm.getAuthAreaId())) {
				if ("true".equals(areaChgForm.getThisCateCheck())) {
					// Updates the selected categories in the shared model, then the templates of
					// modelName whose categoryName property points at them.
					updateCatetoryList(service, areaChgForm.getModelName(),
							areaChgForm.getCategoryName(),
							areaChgForm.getFdIds(),
							areaChgForm.getAuthAreaId());
				}

				if ("true".equals(areaChgForm.getThisCateChildCheck())) {
					String cateIds = getAllChildCategory(service,
							SYS_CATEGORY_MAIN_MODEL, areaChgForm.getFdIds());
					updateCatetoryList(service, areaChgForm.getModelName(),
							areaChgForm.getCategoryName(), cateIds,
							areaChgForm.getAuthAreaId());
				}

				if ("true".equals(areaChgForm.getThisCateDocCheck())) {
					// Two steps: template ids under the categories are collected, then documents
					// whose templateName property points at those templates are moved.
					updateDocList(service, areaChgForm.getMainModelName(),
							areaChgForm.getModelName(),
							areaChgForm.getCategoryName(),
							areaChgForm.getTemplateName(), areaChgForm.getFdIds(),
							areaChgForm.getAuthAreaId());
				}

				if ("true".equals(areaChgForm.getThisCateChildDocCheck())) {
					String cateIds = getAllChildCategory(service,
							SYS_CATEGORY_MAIN_MODEL, areaChgForm.getFdIds());
					updateDocList(service, areaChgForm.getMainModelName(),
							areaChgForm.getModelName(),
							areaChgForm.getCategoryName(),
							areaChgForm.getTemplateName(), cateIds,
							areaChgForm.getAuthAreaId());
				}
			}

		}
	}

	private void updateCatetoryList(IBaseService service, String modelName,
			String categoryName, String cateIds, String authAreaId)
			throws Exception {
		updateCatetoryList(service, SYS_CATEGORY_MAIN_MODEL, cateIds,
				authAreaId);
		updateTemplateList(modelName, categoryName, cateIds, authAreaId);
	}

	private void updateDocList(IBaseService service, String mainModelName,
			String modelName, String categoryName, String templateName,
			String cateIds, String authAreaId) throws Exception {
		String templateIds = getAllTemplate(service, modelName, categoryName,
				cateIds);
		updateDocList(service, mainModelName, templateName, templateIds,
				authAreaId);
	}

	/**
	 * Returns the ids of all descendants of the given categories, comma-joined, or null if there
	 * are none. A category whose fdHierarchyId has 8 characters matches every row whose first 8
	 * hierarchy characters equal it, and fdId!= drops the category itself. A category selected
	 * together with its ancestor shows up twice, which the IN clause tolerates.
	 */
	private String getAllChildCategory(IBaseService service, String modelName,
			String cateIds) throws Exception {
		Assert.hasText(cateIds, "分类不能为空");
		String rtnVal = null;
		List<String> cateIdList = new ArrayList<String>();
		List<Object[]> cateInfoList = getCateInfoList(service, modelName,
				cateIds);
		checkHqlName(modelName);
		String aliasName = ModelUtil.getModelTableName(modelName);
		for (Object[] cateInfo : cateInfoList) {
			String fdId = cateInfo[0].toString();
			String fdHierarchyId = cateInfo[1].toString();

			String hql = "select " + aliasName + ".fdId from " + modelName
					+ " " + aliasName + " where substring(" + aliasName
					+ ".fdHierarchyId,1," + fdHierarchyId.length() + ")=?"
					+ " and " + aliasName + ".fdId!=?";
			List<String> results = HibernateWrapper.find(service.getBaseDao()
					.getHibernateTemplate(), hql,
					new Object[] { fdHierarchyId, fdId });
			if (!ArrayUtil.isEmpty(results)) {
				cateIdList.addAll(results);
			}
		}
		if (!ArrayUtil.isEmpty(cateIdList)) {
			StringBuilder sb = new StringBuilder();
			for (String id : cateIdList) {
				sb.append(",").append(id);
			}
			// Each id was prefixed with a comma, so ",a,b" becomes "a,b".
			rtnVal = sb.substring(1);
			return rtnVal;
		}
		return rtnVal;
	}

	/**
	 * Moves rows of mainModelName whose templateName reference has an id in cateIds; an empty id
	 * string changes nothing.
	 */
	private void updateDocList(IBaseService service, String mainModelName,
			String templateName, String cateIds, String authAreaId)
			throws Exception {
		if (StringUtil.isNotNull(cateIds)) {
			StringBuffer hqlSp = new StringBuffer();
			hqlSp.append("update ").append(checkHqlName(mainModelName)).append(" set ")
					.append("authArea")
					.append(".fdId=?").append(" where ")
					.append(getInClause(checkHqlName(templateName) + ".fdId", cateIds));

			String hql = hqlSp.toString();
			service.getBaseDao().getHibernateTemplate().bulkUpdate(hql,
					new Object[] { authAreaId });
		}
	}

	/**
	 * Moves the rows of modelName with the listed ids, using an alias taken from the model name.
	 */
	private void updateCatetoryList(IBaseService service, String modelName,
			String cateIds, String authAreaId) throws Exception {
		if (StringUtil.isNotNull(cateIds)) {
			checkHqlName(modelName);
			String aliasName = ModelUtil.getModelTableName(modelName);
			String hql = new StringBuilder().append("update ").append(modelName)
					.append(" ").append(aliasName).append(" set ").append(aliasName)
					.append(".")
					.append("authArea")
					.append(".fdId=?").append(" where ")
					.append(getInClause(aliasName + ".fdId", cateIds)).toString();
			service.getBaseDao().getHibernateTemplate().bulkUpdate(hql,
					new Object[] { authAreaId });
		}
	}

	/**
	 * Inlines ids into an IN list: quotes are doubled, then each comma or semicolon and the spaces
	 * around it becomes a quoted separator. For example, ids "a, b;c'd" give t.fdId in
	 * ('a','b','c''d').
	 */
	private String getInClause(String field, String ids) {
		return field + " in ('" + ids.replace("'", "''").replaceAll("\\s*[;,]\\s*", "','") + "')";
	}

	/**
	 * Accepts only dotted Java identifiers and returns the name for chaining. The -1 limit keeps
	 * trailing empty parts, so "a.b." and "a..b" are rejected, as are spaces and quotes.
	 */
	private static String checkHqlName(String name) {
		if (StringUtil.isNull(name)) {
			throw new IllegalArgumentException("名称不能为空");
		}
		for (String part : name.split("\\.", -1)) {
			if (part.isEmpty() || !Character.isJavaIdentifierStart(part.charAt(0))) {
				throw new IllegalArgumentException("名称不合法：" + name);
			}
			for (int i = 1; i < part.length(); i++) {
				if (!Character.isJavaIdentifierPart(part.charAt(i))) {
					throw new IllegalArgumentException("名称不合法：" + name);
				}
			}
		}
		return name;
	}

	private void updateTemplateList(String modelName, String categoryName,
			String cateIds, String authAreaId) throws Exception {
		if (StringUtil.isNotNull(cateIds)) {
			// 更新分类下模板的所属区域
			SysDictModel cateDict = SysDataDict.getInstance()
					.getModel(modelName);
			// Uses the template model's own dictionary service, not the caller's.
			IBaseService service = (IBaseService) SpringBeanUtil
					.getBean(cateDict.getServiceBean());
			StringBuilder hqlSp = new StringBuilder();
			// categoryName and ".fdId" join into one path, e.g. "where c.fdId in ('x','y')".
			hqlSp.append("update ").append(checkHqlName(modelName)).append(" set ")
					.append("authArea")
					.append(".fdId=?").append(" where ").append(checkHqlName(categoryName))
					.append(getInClause(".fdId", cateIds));

			String hql = hqlSp.toString();
			service.getBaseDao().getHibernateTemplate().bulkUpdate(hql,
					new Object[] { authAreaId });
		}

	}

	/**
	 * Returns [fdId, fdHierarchyId] rows for the given categories; the ids are inlined, so no
	 * parameters are bound.
	 */
	private List<Object[]> getCateInfoList(IBaseService service,
			String modelName, String cateIds) throws Exception {
		Assert.hasText(cateIds, "分类不能为空");
		String hql = "select fdId, fdHierarchyId from " + checkHqlName(modelName)
				+ " where " + getInClause("fdId", cateIds);
		return HibernateWrapper.find(service.getBaseDao().getHibernateTemplate(), hql,
				new Object[0]);
	}

	/**
	 * Returns the comma-joined ids of modelName rows whose categoryName reference is in cateIds,
	 * or null when cateIds is empty or nothing matches.
	 */
	public String getAllTemplate(IBaseService service, String modelName,
			String categoryName, String cateIds) throws Exception {
		String rtnVal = null;
		if (StringUtil.isNotNull(cateIds)) {
			String hql = "select fdId from " + checkHqlName(modelName) + " where "
					+ checkHqlName(categoryName) + getInClause(".fdId", cateIds);
			List<String> resultList = HibernateWrapper.find(service.getBaseDao()
					.getHibernateTemplate(), hql, new Object[0]);
			if (!ArrayUtil.isEmpty(resultList)) {
				StringBuilder sb = new StringBuilder();
				for (String id : resultList) {
					sb.append(",").append(id);
				}
				rtnVal = sb.substring(1);
				return rtnVal;
			}
		}
		return rtnVal;
	}
}
