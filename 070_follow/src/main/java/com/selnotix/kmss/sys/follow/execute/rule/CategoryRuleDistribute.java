/*
 * Matches documents against category follow rules and keeps those rules in step when a category is
 * renamed or deleted. handle looks up the category mapping for the document's model, falling back
 * to the model it extends. It keeps each cached category config whose model name matches and whose
 * followed id appears in the document's category hierarchy id. getFdHierarchyId follows the mapped
 * templateField path by bean reflection to read that hierarchy string. update and delete act only
 * on category models registered as follow templates, and run native SQL through the injected DAO's
 * session.
 */
package com.selnotix.kmss.sys.follow.execute.rule;

import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.category.model.ISysCategoryBaseModel;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.follow.model.SysFollowPersonConfig;
import com.selnotix.kmss.sys.follow.util.PluginUtil;
import com.selnotix.kmss.sys.simplecategory.model.ISysSimpleCategoryModel;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.StringUtil;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Query;

public class CategoryRuleDistribute extends AbstractRuleDistribute {

	Log logger = LogFactory.getLog(CategoryRuleDistribute.class);

	// 过滤规则类型
	@Override
	public String filterRuleType() {
		return "category";
	}
	
	/**
	 * Must be injected before update or delete, which both take their Hibernate session from it.
	 */
	private IBaseDao baseDao = null;

	public void setBaseDao(IBaseDao baseDao) {
		this.baseDao = baseDao;
	}
	
	@Override
	public List<SysFollowPersonConfig> handle(BaseModel model) {
		List<SysFollowPersonConfig> configRules = this
				.getFollowConfig();
		List<SysFollowPersonConfig> configs = new ArrayList<SysFollowPersonConfig>();
		if (configRules == null) {
			return configs;
		}
		
		String superModelName = null;
		String modelName = ModelUtil.getModelClassName(model);
		Map<String, String> categoryMap = PluginUtil
				.getCategoryByModel(modelName);
		// With no mapping for the model itself, the model it extends in the data dictionary is
		// tried; when neither has a mapping, no rule can match and the result is empty.
		if (categoryMap == null || categoryMap.isEmpty()) {
			SysDictModel dictModel = SysDataDict.getInstance().getModel(modelName);
			superModelName = dictModel == null ? null : dictModel.getExtendClass();
			if (StringUtil.isNull(superModelName)) {
				return configs;
			}
			categoryMap = PluginUtil.getCategoryByModel(superModelName);
			if (categoryMap == null || categoryMap.isEmpty()) {
				return configs;
			}
		}

		// superModelName stays null when the document's own model had a mapping, so in that case
		// only exact model-name matches pass.
		for (SysFollowPersonConfig config : configRules) {
			String configModelName = config.getFdModelName();
			if (!configModelName.equals(modelName) && 
					!configModelName.equals(superModelName)) {
				continue;
			}
 
			// Substring test: a followed id X matches whenever X occurs anywhere in the hierarchy
			// string, and an empty hierarchy string never matches a non-empty id.
			if (getFdHierarchyId(model, categoryMap).indexOf(config.getFdFollowId()) > -1) {
				configs.add(config);
			}
		}
		
		return configs;
	}

	/**
	 * Returns an empty string when the path is missing or has fewer than two parts, when the bean
	 * is null, or when reflection fails; the final property must be a String or the cast throws.
	 */
	public String getFdHierarchyId(BaseModel model,
			Map<String, String> categoryMap) {
 		String fdHierarchyId = "";
		String type = categoryMap.get("templateModelType");
		try {
			String categoryStr = categoryMap.get("templateField");
			if(categoryStr==null||categoryStr.split("\\.").length<2){
				return "";
			}
			// Only the last two segments are used: for templateField a.b.c, the bean property is b
			// and the field read from it is c.
			String []categorys = categoryStr.split("\\.");
			Object bean = null;
			String categoryBean = categorys[categorys.length-2];
			String categoryField = categorys[categorys.length-1];
			// For a List-typed template, only the first element of the list is consulted.
			if (type != null && "List".equals(type)) {
				List<Object> beans = (List<Object>) PropertyUtils.getProperty(model,categoryBean);
				bean = (beans == null || beans.isEmpty()) ? null : beans.get(0);
			} else {
				bean = PropertyUtils.getProperty(model, categoryBean);
			}

			if (bean == null) {
				return "";
			}
			Object fdHierarchy = PropertyUtils.getProperty(bean, categoryField);
			if (fdHierarchy != null) {
				fdHierarchyId = (String) fdHierarchy;
			}
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}

		return fdHierarchyId;
	}

	@Override
	public boolean update(IBaseModel model) throws Exception {
		// Only simple-category or category-base models are handled; any other model returns false
		// without touching the database.
		if (!ISysSimpleCategoryModel.class.isAssignableFrom(model.getClass())
				&& !ISysCategoryBaseModel.class.isAssignableFrom(model
						.getClass())) {
			return false;
		}
		String modelName = ModelUtil.getModelClassName(model);
		 //判断是否为指定的分类
		if(!isFollowCategory(modelName)){
			return false;
		}
		
		String fdName = (String) PropertyUtils.getProperty(model, "fdName");
		//同步订阅规则中的分类名称
		String updateSql = "update sys_follow_person_config set fd_follow_name =:fdName"
				+ " where fd_follow_id = :fdFollowId and fd_follow_name <> :fdName";
		Query query = baseDao.getHibernateSession().createSQLQuery(updateSql)
				.setParameter("fdName", fdName)
				.setParameter("fdFollowId", model.getFdId());
		query.executeUpdate();
		return true;
	}

	@Override
	public boolean delete(IBaseModel model) throws Exception {
		if (!ISysSimpleCategoryModel.class.isAssignableFrom(model.getClass())
				&& !ISysCategoryBaseModel.class.isAssignableFrom(model
						.getClass())) {
			return false;
		}
		String modelName = ModelUtil.getModelClassName(model);
		 //判断是否为指定的分类
		if(!isFollowCategory(modelName)){
			return false;
		}
		// Related-document rows are deleted before the configs, since this subquery finds them
		// through the configs that are removed next.
		String sql =  "delete from sys_follow_person_doc_related where exists "
		+"(select * from  sys_follow_person_config where sys_follow_person_config.fd_id = sys_follow_person_doc_related.follow_config_id "
		+" and sys_follow_person_config.fd_follow_id =:fdFollowId)";
		Query query = baseDao.getHibernateSession().createSQLQuery(sql).setParameter("fdFollowId", model.getFdId());
		query.executeUpdate();
		query = baseDao.getHibernateSession().createSQLQuery(sql).setParameter("fdFollowId", model.getFdId());
		sql = "delete from sys_follow_person_config where fd_follow_id =:fdFollowId";
		query = baseDao.getHibernateSession().createSQLQuery(sql).setParameter("fdFollowId", model.getFdId());
		query.executeUpdate();
		return true;
	}
	
	/**
	 * True when the model class name is one of the values in the plugin template map.
	 */
	private static boolean isFollowCategory(String modelName) {
		Map<String, String> categoryMap = PluginUtil.getTemplateModel();
		return categoryMap.containsValue(modelName);
	}

}
