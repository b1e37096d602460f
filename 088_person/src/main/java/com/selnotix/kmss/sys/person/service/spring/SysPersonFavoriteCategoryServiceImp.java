/*
 * Stores and reads each person's favourite category lists, one record per category model. Each
 * record holds a separator-joined string of category ids. The read methods query the current
 * user's or a given person's records by fdOrder through the person-process-favorite query cache.
 * They then pass the result through formatSysPersonFavoriteCategories, which drops unusable
 * records and rebuilds names and ids from the live category models. saveAll and saveAllForm
 * replace the current user's whole set: they renumber and update the submitted records and delete
 * stored records that were not submitted.
 */
package com.selnotix.kmss.sys.person.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.KmssRuntimeException;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.log.util.oper.UserOperContentHelper;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.person.forms.SysPersonFavoriteCategoryForm;
import com.selnotix.kmss.sys.person.interfaces.FavoriteCategoryModelService;
import com.selnotix.kmss.sys.person.model.SysPersonFavoriteCategory;
import com.selnotix.kmss.sys.person.service.ISysPersonFavoriteCategoryService;
import com.selnotix.kmss.sys.person.service.plugin.FavoriteCategoryHelp;
import com.selnotix.kmss.sys.person.service.util.FavoriteCategoryUtil;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.hibernate.CacheMode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SysPersonFavoriteCategoryServiceImp extends BaseServiceImp
		implements
			ISysPersonFavoriteCategoryService {
	private static final Logger logger = LoggerFactory.getLogger(
			SysPersonFavoriteCategoryServiceImp.class);

	/**
	 * Replaces the current user's stored set with the given list, whose entries must already carry
	 * fdIds. Any failure is logged and rethrown as KmssRuntimeException.
	 */
	@Override
	public void saveAll(List<SysPersonFavoriteCategory> categories) {

		try {
			List<SysPersonFavoriteCategory> delModels = new ArrayList<SysPersonFavoriteCategory>();
			// Stored records are compared by fdId with the submitted list, and those not submitted
			// are collected for deletion. The stored list comes through
			// formatSysPersonFavoriteCategories, so records it filtered out are never collected
			// here.
			for (SysPersonFavoriteCategory model : getAllFavoriteCategories()) {
				boolean del = true;
				for (SysPersonFavoriteCategory form : categories) {
					if (model.getFdId().equals(form.getFdId())) {
						del = false;
						break;
					}
				}
				if (del) {
					delModels.add(model);
				}
			}
			// 保存
			int index = 0;
			// fdOrder follows the list position, so three submitted categories get orders 0, 1 and
			// 2 and later reads return them in that order.
			for (SysPersonFavoriteCategory category : categories) {
				category.setFdOrder(index++);
				getBaseDao().update(category);
			}
			// 删除已删除的
			Boolean allow = UserOperHelper.allowLogOper("Service_Update",
					getModelName());
			for (SysPersonFavoriteCategory category : delModels) {
				if (allow) {
					UserOperContentHelper.putDelete(category);
				}
				getBaseDao().delete(category);
			}
		} catch (Exception e) {
             logger.error("保存常用链接报错：", e);
             throw new KmssRuntimeException(e);
		}

	}

	/**
	 * Converts every form into a new model before saving anything, so a conversion failure aborts
	 * the whole save and deletes nothing.
	 */
	@Override
	public void saveAllForm(List<SysPersonFavoriteCategoryForm> categories,
			RequestContext requestContext) {
		List<SysPersonFavoriteCategory> models = new ArrayList<SysPersonFavoriteCategory>();
		UserOperHelper.logUpdate(getModelName());
		try {
			for (SysPersonFavoriteCategoryForm form : categories) {
				SysPersonFavoriteCategory model = (SysPersonFavoriteCategory) convertFormToModel(
						form, null, requestContext);
				models.add(model);
			}
		} catch (Exception e) {
            logger.error("保存常用链接报错：", e);
            throw new KmssRuntimeException(e);
		}
		saveAll(models);
	}

	@Override
	public List<SysPersonFavoriteCategory> getAllFavoriteCategories() {
		return getAllFavoriteCategories(UserUtil.getUser());
	}

	@Override
	public List<SysPersonFavoriteCategory> getAllFavoriteCategories(
			SysOrgPerson person) {
		HQLInfo info = new HQLInfo();
		// The auth check is turned off, so records are filtered only by the docCreator id in the
		// where block.
		info.setCheckParam(SysAuthConstant.CheckType.AuthCheck,
				SysAuthConstant.AuthCheck.SYS_NONE);
		info.setWhereBlock("docCreator.fdId = :id");
		info.setParameter("id", person.getFdId());
		info.setOrderBy("fdOrder");
		info.setCacheable(true);
		info.setCacheRegion("person-process-favorite");
		info.setCacheMode(CacheMode.NORMAL);
		try {
			List<SysPersonFavoriteCategory> list = findList(info);
			// Filtering and rebuilding change the list in place, so the returned list can be
			// shorter than the query result.
			formatSysPersonFavoriteCategories(list);
			return list;
		} catch (Exception e) {
			logger.error("查询所有常用分类报错", e);
			throw new KmssRuntimeException(e);
		}
	}

	@Override
	public String getAllFavoriteCategoryId(String modelName) {
		SysPersonFavoriteCategory favoriteCategory = getFavoriteCategory(
				modelName);
		return favoriteCategory != null ? favoriteCategory.getFdCategoryIds()
				: null;
	}

	@Override
	public SysPersonFavoriteCategory getFavoriteCategory(String modelName) {
		return getFavoriteCategory(modelName, UserUtil.getUser());
	}

	/**
	 * Returns the person's first record for the model by fdOrder, or null when none exists or
	 * formatting removed them all.
	 */
	@Override
	public SysPersonFavoriteCategory getFavoriteCategory(String modelName,
			SysOrgPerson person) {
		HQLInfo info = new HQLInfo();
		info.setCheckParam(SysAuthConstant.CheckType.AuthCheck,
				SysAuthConstant.AuthCheck.SYS_NONE);
		info.setWhereBlock("docCreator.fdId = :id and fdCategoryModel = :modelName");
		info.setParameter("id", person.getFdId());
		info.setParameter("modelName", modelName);
		info.setOrderBy("fdOrder");
		info.setCacheable(true);
		info.setCacheRegion("person-process-favorite");
		info.setCacheMode(CacheMode.NORMAL);
		try {
			List<SysPersonFavoriteCategory> list = findList(info);
			if (list.isEmpty()) {
				return null;
			}
			formatSysPersonFavoriteCategories(list);
			if (list == null || list.isEmpty()) {
				return null;
			}
			return list.get(0);
		} catch (Exception e) {
			logger.error("获取常用分类报错", e);
			throw new KmssRuntimeException(e);
		}
	}

	/**
	 * Joins the ids with semicolons, so ["a","b"] gives "a;b". An empty array gives an empty
	 * string.
	 */
	public String setFavoriteCategoryId(String[] ids) {
		StringBuilder str = new StringBuilder();
		for (int i = 0; i < ids.length; i++) {
			str.append(ids[i]);
			if (i < ids.length - 1) {
				str.append(";");
			}
		}
		return str.toString();

	}

	/**
	 * 过滤无效的常用分类，并按分类模型重建分类名称与ID
	 */
	protected void formatSysPersonFavoriteCategories(
			List<SysPersonFavoriteCategory> list) {
		if (ArrayUtil.isEmpty(list)) {
			return;
		}
		Iterator<SysPersonFavoriteCategory> it = list.iterator();
		while (it.hasNext()) {
			SysPersonFavoriteCategory category = it.next();
			// Records with no category ids are dropped from the list.
			if (StringUtil.isNull(category.getFdCategoryIds())) {
				it.remove();
				continue;
			}
			// Records are dropped when FavoriteCategoryHelp has no display text for their model,
			// unless the model is ModelingAppFlow, which is kept regardless.
			if (FavoriteCategoryHelp
					.getModelNameText(category.getFdCategoryModel()) == null
					&& !"com.selnotix.kmss.sys.modeling.base.model.ModelingAppFlow"
							.equals(category.getFdCategoryModel())) {
				it.remove();
				continue;
			}
			FavoriteCategoryModelService modelService = FavoriteCategoryHelp
					.getCateModelServiceByMainModel(
							category.getFdCategoryModel());
			if (modelService != null) {
				// Stored ids may be split by either ';' or ',', so "a,b;c" gives ["a","b","c"].
				String[] ids = category.getFdCategoryIds()
					.split("[;,]");
				List<IBaseModel> cateModels = modelService
						.getByIds(category.getFdCategoryModel(), ids);
				cateModels = FavoriteCategoryUtil.sortedModelsByIds(ids, cateModels);
				category.setFdCategoryNames(
						modelService.buildNamesByModel(cateModels));
				// Names and ids are rebuilt only from the models the service returned. An id whose
				// model was not loaded is therefore left out of the stored string, and the string
				// becomes null when none load.
				category.setFdCategoryIds(buildIdsByModels(cateModels));
			}
		}
	}

	/**
	 * Prefixes every id with ';' and then drops the first character, so ids x and y give ";x;y"
	 * and then "x;y". An empty list gives null.
	 */
	protected String buildIdsByModels(List<IBaseModel> cateModels) {
		StringBuilder sb = new StringBuilder();
		for (IBaseModel cate : cateModels) {
			sb.append(";").append(cate.getFdId());
		}
		return sb.length() > 0 ? sb.substring(1) : null;
	}

	@Override
	public SysPersonFavoriteCategory getFavoriteCategory(String modelName,
			SysOrgPerson person, String[] ids) {
		HQLInfo info = new HQLInfo();
		info.setCheckParam(SysAuthConstant.CheckType.AuthCheck,
				SysAuthConstant.AuthCheck.SYS_NONE);
		info.setWhereBlock("docCreator.fdId = :id and fdCategoryModel = :modelName");
		info.setParameter("id", person.getFdId());
		info.setParameter("modelName", modelName);
		info.setOrderBy("fdOrder");
		info.setCacheable(true);
		info.setCacheRegion("person-process-favorite");
		info.setCacheMode(CacheMode.NORMAL);
		try {
			List<SysPersonFavoriteCategory> list = findList(info);
			if (list.isEmpty()) {
				return null;
			}
			formatSysPersonFavoriteCategories(list);
			if (list == null || list.isEmpty()) {
				return null;
			}
			// With several records for the model and ids given, the record is chosen by matching
			// ids. This match can return null even though records exist. Otherwise the first
			// record by fdOrder is returned.
			if (list.size() > 1 && ids != null) { // 多条记录时按分类ID匹配
				return getFavoriteCategoryById(list, ids);
			}

			return list.get(0);
		} catch (Exception e) {
			logger.error("获取常用分类报错", e);
			throw new KmssRuntimeException(e);
		}
	}

	private SysPersonFavoriteCategory getFavoriteCategoryById(
			List<SysPersonFavoriteCategory> list, String[] ids) {
		if (ArrayUtil.isEmpty(list)) {
			return null;
		}
		String id = setFavoriteCategoryId(ids);
		SysPersonFavoriteCategory sysPersonFavoriteCategory = null;
		Iterator<SysPersonFavoriteCategory> it = list.iterator();
		while (it.hasNext()) {
			SysPersonFavoriteCategory category = it.next();
			if (category != null
					&& StringUtil.isNotNull(category.getFdCategoryIds())
					&& category.getFdCategoryIds().contains(id)) {
				sysPersonFavoriteCategory = category;
				break;
			}
		}
		return sysPersonFavoriteCategory;
	}

}
