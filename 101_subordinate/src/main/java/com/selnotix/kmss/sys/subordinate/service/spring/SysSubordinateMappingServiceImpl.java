/*
 * Stores the subordinate-view settings as mapping records plus a config object, and works out
 * which document models the current user may view for subordinates. updateAll rebuilds the
 * settings from the form. The query methods return null while the feature is disabled. To find the
 * user's organisation links, they start from the user's own id and post ids and find the business
 * org elements the user leads. These ids are matched against the special mappings, and the
 * all-leader models are the fallback when none match. Model names for a module always come from
 * PluginUtil's module map, which is also used to filter and de-duplicate the results.
 */
package com.selnotix.kmss.sys.subordinate.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.log.util.oper.IUserUpdateDetailOper;
import com.selnotix.kmss.sys.log.util.oper.UserOperContentHelper;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.organization.service.ISysOrgElementService;
import com.selnotix.kmss.sys.organization.service.ISysOrgPersonService;
import com.selnotix.kmss.sys.subordinate.form.SysSubordinateMappingConfigForm;
import com.selnotix.kmss.sys.subordinate.form.SysSubordinateMappingForm;
import com.selnotix.kmss.sys.subordinate.model.SysSubordinateConfig;
import com.selnotix.kmss.sys.subordinate.model.SysSubordinateMapping;
import com.selnotix.kmss.sys.subordinate.model.SysSubordinateModel;
import com.selnotix.kmss.sys.subordinate.plugin.PluginItem;
import com.selnotix.kmss.sys.subordinate.plugin.PluginUtil;
import com.selnotix.kmss.sys.subordinate.service.ISysSubordinateMappingService;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SysSubordinateMappingServiceImpl extends BaseServiceImp implements ISysSubordinateMappingService{

	private ISysOrgElementService sysOrgElementService;
	private ISysOrgPersonService sysOrgPersonService;

	public void setSysOrgElementService(ISysOrgElementService sysOrgElementService) {
		this.sysOrgElementService = sysOrgElementService;
	}

	public void setSysOrgPersonService(ISysOrgPersonService sysOrgPersonService) {
		this.sysOrgPersonService = sysOrgPersonService;
	}

	@Override
	public void updateAll(SysSubordinateMappingConfigForm configForm, RequestContext requestContext) throws Exception{
		// Mappings are rebuilt only when the form enables the feature. When it is disabled, the
		// stored mappings are left untouched and only the config flags below are saved.
		String isEnable = configForm.getIsSubordinateEnable();
		if ("true".equals(isEnable)) {
			// An empty HQLInfo loads every mapping of this service's model, so the whole table is
			// replaced rather than merged.
			List exist = findList(new HQLInfo());
			IUserUpdateDetailOper oper = null;
			if (UserOperHelper
					.allowLogOper("sysSubordinateConfigOperLog",
							getModelName())) {
				oper = UserOperContentHelper
						.putUpdate(
								SysSubordinateConfig.class.getName(),
								"com.selnotix.kmss.sys.subordinate.model.SysSubordinateConfig",
								"")
						.createOper4Detail("config");
			}
			if (exist != null && !exist.isEmpty()) {
				for (int i = 0; i < exist.size(); i++) {
					SysSubordinateMapping mapping = (SysSubordinateMapping) (exist.get(i));

					// The detail log gets an entry for each non-null related list of a mapping
					// before that mapping is deleted. This only happens when logging is allowed.
					if (oper != null) {
						if (mapping.getAllLeaderSupportModels() != null) {
							oper.putDelete(mapping)
									.createOper4Detail("AllLeaderSupportModels")
									.putDeletes(mapping.getAllLeaderSupportModels());
						}
						if (mapping.getFdSpecialElements() != null) {
							oper.putDelete(mapping)
									.createOper4Detail("SpecialElements")
									.putDeletes(mapping.getFdSpecialElements());
						}
						if (mapping.getFdSpecialModels() != null) {
							oper.putDelete(mapping).createOper4Detail("SpecialModels")
									.putDeletes(mapping.getFdSpecialModels());
						}
					}
					this.delete(mapping);
				}
			}


			// All-leader models go into one mapping flagged true. No mapping is written if none of
			// the posted names is found in the plugin config.
			List<SysSubordinateModel> allLeaderSupportList = parserModel(configForm.getAllLeaderSupportModelNames(), configForm.getAllLeaderSupportMessageKeys());
			if (allLeaderSupportList != null && !allLeaderSupportList.isEmpty()) {
				SysSubordinateMapping mapping = new SysSubordinateMapping();
				mapping.setAllLeaderSupportModels(allLeaderSupportList);
				mapping.setIsAllLeaderSupport(true);
				this.update(mapping);
			}

			List<SysSubordinateMappingForm> mappingFormList = configForm.getSysSubordinateMappingFormList();
			if (mappingFormList != null && !mappingFormList.isEmpty()) {
				for (SysSubordinateMappingForm mappingForm : mappingFormList) {
					// A form row is stored only when it yields at least one known model, at least
					// one element id, and at least one element found by those ids. Otherwise it is
					// skipped silently.
					List<SysSubordinateModel> specialModelList = parserModel(mappingForm.getFdSpecialModelNames(), mappingForm.getFdSpecialMessageKeys());
					if (specialModelList == null || specialModelList.isEmpty()) {
						continue;
					}
					String specialElementIds = mappingForm.getFdSpecialElementIds();
					if (StringUtil.isNull(specialElementIds)) {
						continue;
					}
					// Ids may be separated by commas or semicolons, so "a;b,c" becomes [a, b, c].
					String[] elementIds = specialElementIds.split("[,;]");
					List specialElemens = sysOrgElementService.findByPrimaryKeys(elementIds);
					if (specialElemens == null || specialElemens.isEmpty()) {
						continue;
					}

					SysSubordinateMapping mapping = new SysSubordinateMapping();
					mapping.setFdSpecialElements(specialElemens);
					mapping.setFdSpecialModels(specialModelList);
					mapping.setIsAllLeaderSupport(false);
					this.update(mapping);
				}
			}

		}

		// The config is saved on every call. allLeaderSupport becomes "true" only when the form
		// holds exactly "true"; null or any other text gives "false".
		SysSubordinateConfig config = new SysSubordinateConfig();
		config.setSubordinateEnable(configForm.getIsSubordinateEnable());
		boolean isAllLeaderSupport = "true".equals(configForm.getIsAllLeaderSupport());
		config.setAllLeaderSupport(String.valueOf(isAllLeaderSupport));
		config.save();
	}

	/**
	 * Returns null when either string is empty, and may return an empty list. The messageKey
	 * argument only acts as a gate: each model takes its key from the plugin item, and names
	 * missing from the config map are dropped.
	 */
	private List<SysSubordinateModel> parserModel(String modelName, String messageKey) {
		if (StringUtil.isNull(messageKey) || StringUtil.isNull(modelName)) {
			return null;
		}
		String[] modelNames = modelName.split("[,;]");
		List<SysSubordinateModel> modelList = new ArrayList<>();
		for (int i = 0; i < modelNames.length; i++) {
			PluginItem item = PluginUtil.getConfigMap().get(modelNames[i]);
			if (item == null) {
				continue;
			}
			SysSubordinateModel model = new SysSubordinateModel(modelNames[i], item.getMessageKey());
			modelList.add(model);
		}
		return modelList;
	}

	@Override
	public boolean isSubordinateEnable() throws Exception{
		return new SysSubordinateConfig().isSubordinateEnable();
	}

	@Override
	public List<SysSubordinateModel> getAllLeaderSupportModels(String moduleMessageKey) throws Exception {
		if (!isSubordinateEnable()) {
			return null;
		}
		SysSubordinateConfig config = new SysSubordinateConfig();
		if (!config.isAllLeaderSupport()) {
			return null;
		}
		List<SysSubordinateMapping> list = findList("isAllLeaderSupport = true", null);
		if (list != null && !list.isEmpty()) {
			List<SysSubordinateModel> supportModelList = new ArrayList<>();
			// Only the first all-leader mapping is read. updateAll writes at most one such
			// mapping.
			List<SysSubordinateModel> allLeaderSupportModels = list.get(0).getAllLeaderSupportModels();
			List<String> modelNames = getModelNameByModule(moduleMessageKey);
			for (SysSubordinateModel model : allLeaderSupportModels) {
				if (modelNames.contains(model.getModelName())) {
					supportModelList.add(model);
				}
			}
			removeRepeat(supportModelList);
			return supportModelList;
		}

		List<PluginItem> items = PluginUtil.getModuleMap().get(moduleMessageKey);
		List<SysSubordinateModel> modelList = new ArrayList<>();
		if (items != null) {
			for (PluginItem item : items) {
				modelList.add(new SysSubordinateModel(item.getModelName(), item.getMessageKey()));
			}
		}

		return modelList;
	}

	@Override
	public List<SysSubordinateMapping> getSpecialModels() throws Exception {
		if (!isSubordinateEnable()) {
			return null;
		}
		// No special mappings gives null, not an empty list.
		List<SysSubordinateMapping> list = findList("isAllLeaderSupport = false", null);
		if (list == null || list.isEmpty()) {
			return null;
		} else {
			return list;
		}
	}

	@Override
	public List<SysSubordinateModel> getModelByModule(String moduleMessageKey) throws Exception {
		if (!isSubordinateEnable()) {
			return null;
		}
		List<String> models = getModelNameByModule(moduleMessageKey);
		List<SysSubordinateModel> modelList = null;
		// When the module has no models, no query runs and null is returned.
		if (models != null && !models.isEmpty()) {
			HQLInfo info = new HQLInfo();
			info.setModelName(SysSubordinateModel.class.getName());
			info.setWhereBlock("modelName in (:models)");
			info.setParameter("models", models);
			modelList = findList(info);
		}
		return modelList;
	}

	@Override
	public List<SysSubordinateModel> getModelByUser() throws Exception {
		if (!isSubordinateEnable()) {
			return null;
		}
		List<SysSubordinateModel> modelList = new ArrayList<>();
		Map<String, List<PluginItem>> moduleMap = PluginUtil.getModuleMap();
		// Modules that return null are skipped. A model name shared by two modules may appear
		// twice, because there is no de-duplication across modules.
		for (String key : moduleMap.keySet()) {

			List<SysSubordinateModel> temp = getModelByModuleAndUser(key);
			if (temp != null) {
				modelList.addAll(temp);
			}
		}
		return modelList;
	}

	@Override
	public List<SysSubordinateModel> getModelByModuleAndUser(String moduleMessageKey) throws Exception {
		// Null ids, meaning the feature is off or the user leads no org, give null rather than the
		// all-leader fallback.
		List<String> orgIds = getAllOrgIds();
		if (orgIds == null || orgIds.isEmpty()) {
			return null;
		}
		List<String> modelNames = getModelNameByModule(moduleMessageKey);
		List<SysSubordinateModel> specialModels = new ArrayList<>();

		HQLInfo info = new HQLInfo();
		info.setSelectBlock("count(*)");
        info.setWhereBlock("fdSpecialElements.fdId in (:orgIds)");
		info.setJoinBlock(" inner join sysSubordinateMapping.fdSpecialElements fdSpecialElements");
		info.setParameter("orgIds", orgIds);
		// This counts mappings whose special elements include any of the ids. If the count is
		// zero, no special rule applies, so the all-leader models for the module are returned
		// instead.
		List<Long> count = this.findValue(info);
		if (count.get(0) <= 0) {//无特殊机构
			return getAllLeaderSupportModels(moduleMessageKey);
		}

		// The second query requires both an element match and a model name belonging to the
		// module. A mapping can appear once per matching join row, so the models are de-duplicated
		// afterwards.
		info = new HQLInfo();
		info.setModelName(SysSubordinateMapping.class.getName());
		info.setSelectBlock("sysSubordinateMapping");
		info.setWhereBlock("fdSpecialElements.fdId in (:orgIds) and fdSpecialModels.modelName in (:modelNames)");
		info.setJoinBlock(" inner join sysSubordinateMapping.fdSpecialElements fdSpecialElements inner join sysSubordinateMapping.fdSpecialModels fdSpecialModels");
		info.setParameter("orgIds", orgIds);
		info.setParameter("modelNames", modelNames);

		List<SysSubordinateMapping> list = findList(info);
		if (list == null || list.isEmpty()) {
			return null;
		} else {
			for (SysSubordinateMapping mapp : list) {
				specialModels.addAll(mapp.getFdSpecialModels());
			}
			removeRepeat(specialModels);

		}

		return filterModel(moduleMessageKey, specialModels);
	}

	@Override
	public List<String> getOrgHierarchyIds() throws Exception{
		// Hierarchy ids are compressed so that a nested org is covered by its ancestor's prefix.
		List<String> list = getIds("fdHierarchyId");
		if (list == null) {
			return null;
		} else {
			return formatHierarchyIdList(list);
		}
	}

	@Override
	public List<String> getOrgIds() throws Exception{
		return getIds("fdId");
	}

	/**
	 * Returns null when the feature is disabled. The query selects the given property from
	 * available business org elements of type 1 or 2 whose own leader or superior leader is the
	 * user or one of the user's posts.
	 */
	private List<String> getIds(String propId) throws Exception{
		if (!isSubordinateEnable()) {
			return null;
		}
		List<String> ids = new ArrayList<>();
		SysOrgPerson person = (SysOrgPerson) sysOrgPersonService
				.findByPrimaryKey(UserUtil.getUser()
						.getFdId());
		ids.add(person.getFdId());
		List<SysOrgElement> posts = person.getFdPosts();
		if (posts != null && !posts.isEmpty()) {
			for (SysOrgElement post : posts) {
				ids.add(post.getFdId());
			}
		}

		HQLInfo info = new HQLInfo();
		info.setSelectBlock(propId);
		info.setWhereBlock(
				"fdIsBusiness is true and fdIsAvailable is true and fdOrgType in (1, 2) and (hbmThisLeader.fdId in (:ids) or hbmSuperLeader.fdId in (:ids))");
		info.setParameter("ids", ids);

		return sysOrgElementService.findList(info);

	}

	/**
	 * 对层级ID列表进行简单压缩，以已有层级ID为前缀的项不再加入，
	 * 以新项为前缀的已有项被新项替换
	 */
	private List<String> formatHierarchyIdList(List<String> srcList) {

		// Example: [xAx, xAxBx, xCx] gives [xAx, xCx], because xAxBx starts with xAx. The order
		// [xAxBx, xAx] gives [xAx] by replacement.
		List<String> rtnList = new ArrayList<String>();

		for (String insertHid : srcList) {
			boolean doInsert = true;
			for (int i = 0; i < rtnList.size(); i++) {

				String hid = rtnList.get(i);
				if (hid.startsWith(insertHid)) { // 替换
					rtnList.set(i, insertHid);
					doInsert = false;
					break;
				}
				if (insertHid.startsWith(hid)) { // 包含
					doInsert = false;
					break;
				}
				if (insertHid.compareTo(hid) <= 0) {
					continue;
				}
				continue;
			}
			if (doInsert) {
				rtnList.add(insertHid);
			}
		}

		return rtnList;
	}

	/**
	 * The led-org hierarchy list only acts as a gate here. The ids returned are the segments of
	 * the user's own hierarchy id plus the user's post ids.
	 */
	private List<String> getAllOrgIds() throws Exception {
		if (!isSubordinateEnable()) {
			return null;
		}
		List<String> temp = getOrgHierarchyIds();
		if (temp == null || temp.isEmpty()) {
			return null;
		}

		SysOrgPerson person = (SysOrgPerson) sysOrgPersonService
				.findByPrimaryKey(UserUtil.getUser()
						.getFdId());
		List<String> ids = splitHierarchyId(person.getFdHierarchyId());

		List<SysOrgElement> posts = person.getFdPosts();
		if (posts != null && !posts.isEmpty()) {
			for (SysOrgElement post : posts) {
				ids.add(post.getFdId());
			}
		}

		return ids;
	}
	private List<String> splitHierarchyId (String hierarchyId) {
		List<String> ids = new ArrayList<>();
		// Splits on the letter x and drops empty parts, so "xAxBx" gives [A, B].
		String[] hierarchyIds = hierarchyId.split("x");
		for (String id : hierarchyIds) {
			if (StringUtil.isNotNull(id)) {
				ids.add(id);
			}
		}

		return ids;
	}

	/**
	 * An unknown module or a module without items gives an empty list, never null. Callers can
	 * therefore call contains on it without a null check.
	 */
	private List<String> getModelNameByModule(String moduleMessageKey) {
		List<String> models = new ArrayList<>();
		List<PluginItem> items = PluginUtil.getModuleMap().get(moduleMessageKey);
		if (items == null || items.isEmpty()) {
			return models;
		} else {
			for (PluginItem item : items) {
				models.add(item.getModelName());
			}
		}
		return models;
	}

	/**
	 * Keeps only the models whose name belongs to the module, in their original order. A null or
	 * empty input gives an empty list.
	 */
	private List<SysSubordinateModel> filterModel(String moduleMessageKey, List<SysSubordinateModel> models) {
		List<SysSubordinateModel> temp = new ArrayList<>();
		if (models == null || models.isEmpty()) {
			return temp;
		}
		List<String> names = getModelNameByModule(moduleMessageKey);
		for (SysSubordinateModel model : models) {
			if (names.contains(model.getModelName())) {
				temp.add(model);
			}
		}
		return temp;
	}

	/**
	 * Works in place, keeping the first model for each model name and removing any later ones with
	 * the same name.
	 */
	private void removeRepeat(List<SysSubordinateModel> models) {
		List<String> names = new ArrayList<>();
		Iterator<SysSubordinateModel> iterator = models.iterator();
		while (iterator.hasNext()) {
			SysSubordinateModel model = iterator.next();
			if (names.contains(model.getModelName())) {
				iterator.remove();
			} else {
				names.add(model.getModelName());
			}
		}
	}

}
