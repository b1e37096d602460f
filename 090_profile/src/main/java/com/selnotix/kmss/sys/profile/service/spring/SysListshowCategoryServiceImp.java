/*
 * Keeps list-show category records in step with plugin extensions and looks them up by model and
 * page. initCategory reads every extension registered for the given model name at the
 * listShowConfig point. For each extension it either renames the stored records that match its
 * model and page or adds a new record. getCategory runs the same model-and-page query and returns
 * the first hit, or null when nothing matches. Both rely on the find, add, update and delete
 * methods that come from ExtendDataServiceImp.
 */
package com.selnotix.kmss.sys.profile.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;
import com.selnotix.kmss.sys.profile.model.SysListshowCategory;
import com.selnotix.kmss.sys.profile.service.ISysListshowCategoryService;

import java.util.List;

public class SysListshowCategoryServiceImp extends ExtendDataServiceImp
		implements ISysListshowCategoryService {

	@Override
	public void initCategory(String modelName) throws Exception {
		IExtension[] exts = Plugin.getExtensions(
				"com.selnotix.kmss.sys.listshow.listShowConfig", modelName,
				"listShowConfig");
		String model = null;
		String page = null;
		String name = null;
		// With no extensions found, nothing is read or written.
		if (exts != null) {
			// 初始化摘要列表验证的功能分类
			for (IExtension ext : exts) {
				name = Plugin.getParamValueString(ext, "name");
				model = Plugin.getParamValueString(ext, "model");
				page = Plugin.getParamValueString(ext, "page");
				// 判断是否已经存在
				HQLInfo hqlInfo = new HQLInfo();
				String whereBlock = " sysListshowCategory.fdModel = :fdModel"
						+ " and sysListshowCategory.fdPage = :fdPage";
				hqlInfo.setWhereBlock(whereBlock);
				hqlInfo.setParameter("fdModel", model);
				hqlInfo.setParameter("fdPage", page);
				List list = this.findList(hqlInfo);
				// Several rows can share a model and page. The first row takes the extension's
				// name and the others are deleted, so the pair ends with one record; with three
				// rows, row 0 is renamed and rows 1 and 2 are removed.
				if (list != null && list.size() != 0) {
					SysListshowCategory category = (SysListshowCategory) list
							.get(0);
					category.setFdName(name);
					this.update(category);
					// 删除重复
					for (int i = 1; i < list.size(); i++) {
						SysListshowCategory sysListshowCategory = (SysListshowCategory) list
								.get(i);
						this.delete(sysListshowCategory);
					}
					continue;
				}
				SysListshowCategory category = new SysListshowCategory();
				category.setFdModel(model);
				category.setFdPage(page);
				category.setFdName(name);
				this.add(category);
			}
		}
	}

	@Override
	public SysListshowCategory getCategory(String model, String page)
			throws Exception {
		HQLInfo info = new HQLInfo();
		String whereBlock = " sysListshowCategory.fdModel = :fdModel and sysListshowCategory.fdPage = :fdPage";
		info.setWhereBlock(whereBlock);
		info.setParameter("fdModel", model);
		info.setParameter("fdPage", page);
		List list = this.findList(info);
		if (list != null && list.size() > 0) {
			return (SysListshowCategory) list.get(0);
		}
		return null;
	}
}
