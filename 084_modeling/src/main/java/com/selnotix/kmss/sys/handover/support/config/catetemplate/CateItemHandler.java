/*
 * Hands over the people held in a category or template property from one organisation element to
 * another. search loads the models that buildItemHql selects for the handover element under the
 * attribute given at construction, and records each one under a four-part id. execute splits the
 * selected ids, reloads each model, swaps the person in the property named by the context item,
 * saves the model and logs the change. Both paths build the same readable text through getDesc.
 */
package com.selnotix.kmss.sys.handover.support.config.catetemplate;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.handover.interfaces.config.HandoverExecuteContext;
import com.selnotix.kmss.sys.handover.interfaces.config.HandoverSearchContext;
import com.selnotix.kmss.sys.handover.model.SysHandoverConfigLogDetail;
import com.selnotix.kmss.sys.handover.support.config.item.AbstractItemHandler;
import com.selnotix.kmss.sys.handover.support.util.HandModelUtil;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.simplecategory.interfaces.SimpleCategoryUtil;
import com.selnotix.kmss.sys.simplecategory.model.ISysSimpleCategoryModel;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * 分类、模板的权限交接：列出权限属性中含有被交接人的分类（模板），逐条描述并执行交接。
 * 记录ID为 "模块;;交接项;;模型名;;ID"，执行时收到的ID为 "模型名;;ID"。
 */
public class CateItemHandler extends AbstractItemHandler {

	public CateItemHandler(String fdAttribute) {
		super(fdAttribute);
	}

	@Override
	public void search(HandoverSearchContext context) throws Exception {
		String moduleName = context.getModule();
		SysDictModel dictModel = SysDataDict.getInstance().getModel(moduleName);
		HQLInfo hqlInfo = new HQLInfo();
		buildItemHql(hqlInfo, moduleName, getFdAttribute(), context.getHandoverOrg().getFdId());
		List<?> list = getBaseDao().findList(hqlInfo);
		// Ids already recorded; a model that appears again in the query result is skipped, so each
		// category is recorded only once.
		List<String> added = new ArrayList<String>();
		for (Object obj : list) {
			IBaseModel model = (IBaseModel) obj;
			if (added.contains(model.getFdId())) {
				continue;
			}
			added.add(model.getFdId());
			// For example, module m, item i, dictionary model M and id 42 give "m;;i;;M;;42".
			String recordId = moduleName + ";;" + context.getItem() + ";;"
					+ dictModel.getModelName() + ";;" + model.getFdId();
			context.addHandoverRecord(recordId, getCateTemplateUrl(dictModel, model),
					new String[] { getDesc(dictModel, getFdAttribute(), model,
							context.getItemMessageKey()) });
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void execute(HandoverExecuteContext context) throws Exception {
		String property = context.getItem();
		SysOrgElement from = context.getFrom();
		SysOrgElement to = context.getTo();
		List<String> ids = context.getSelectedRecordIds();
		long succ = 0;
		if (ids == null) {
			context.setSuccTotal(0L);
			return;
		}
		// In replace mode the old person is removed from a list property; otherwise the new person
		// is only added beside the old one.
		boolean replace = EXEC_MODE_REPLACE.equals(context.getExecMode());
		for (String recordId : ids) {
			String[] arr = recordId.split(";;");
			// The model name is the second-to-last part and the id is the last, so "m;;i;;M;;42"
			// and "M;;42" both give M and 42. An id without ";;" falls back to the context module
			// as the model name.
			String modelName = arr.length > 1 ? arr[arr.length - 2] : context.getModule();
			String fdId = arr[arr.length - 1];
			IBaseModel model = getBaseDao().findByPrimaryKey(fdId, modelName, true);
			if (model == null) {
				continue;
			}
			Object value = PropertyUtils.getProperty(model, property);
			if (value instanceof List) {
				List<SysOrgElement> orgs = (List<SysOrgElement>) value;
				// The old person must still be in the list; otherwise the record is reported and
				// left unchanged.
				if (!orgs.contains(from)) {
					addOrgErr(recordId, context);
					continue;
				}
				if (replace) {
					orgs.remove(from);
				}
				// A null target, or one already present, is not added, so the list gets no
				// duplicate.
				if (to != null && !orgs.contains(to)) {
					orgs.add(to);
				}
			} else {
				// A single-valued property must still hold the old person; a null from always
				// fails this check.
				if (from == null || !from.equals(value)) {
					addOrgErr(recordId, context);
					continue;
				}
				PropertyUtils.setProperty(model, property, to);
			}
			model.recalculateFields();
			getBaseDao().update(model);
			SysDictModel dictModel = SysDataDict.getInstance().getModel(modelName);
			context.log(fdId, modelName, getDesc(dictModel, property, model, context.getItemMessageKey()),
					getCateTemplateUrl(dictModel, model), null, SysHandoverConfigLogDetail.STATE_SUCC);
			// Counts only the records that were updated and logged.
			succ++;
		}
		context.setSuccTotal(succ);
	}

	protected void addOrgErr(String id, HandoverExecuteContext context) {
		context.error(id, "交接人信息已被更新，请重新查询...");
	}

	/**
	 * 描述：模块 >> 分类层级 >> 模型名称：标题 >> 交接项：人员名称
	 */
	@SuppressWarnings("unchecked")
	public String getDesc(SysDictModel dictModel, String property, IBaseModel model,
			String item) throws Exception {
		// The full result reads "Module >> Path >> Label：Subject >> Item：A,B"; the item and prefix
		// parts are added only when the property holds at least one person.
		String desc = ResourceUtil.getString(dictModel.getMessageKey()) + "："
				+ HandModelUtil.getDocSubject(dictModel, model);
		Object value = PropertyUtils.getProperty(model, property);
		List<SysOrgElement> orgs = new ArrayList<SysOrgElement>();
		if (value instanceof List) {
			orgs.addAll((List<SysOrgElement>) value);
		} else if (value != null) {
			orgs.add((SysOrgElement) value);
		}
		// With no person, only "Label：Subject" is returned.
		if (orgs.isEmpty()) {
			return desc;
		}
		StringBuilder names = new StringBuilder();
		for (SysOrgElement org : orgs) {
			names.append(names.length() == 0 ? "" : ",").append(org.getFdName());
		}
		desc += " >> " + item + "：" + names;
		String hierarchy = getTemplateHierarchy(model, dictModel);
		if (StringUtil.isNotNull(hierarchy)) {
			desc = hierarchy + " >> " + desc;
		}
		return getModuleName(dictModel.getModelName()) + " >> " + desc;
	}

	/**
	 * 分类层级：简单分类为其全路径名称
	 */
	public String getTemplateHierarchy(IBaseModel mainModel, SysDictModel dictModel) {
		// Only simple-category models have a path; any other model yields an empty string, which
		// getDesc then leaves out.
		if (mainModel instanceof ISysSimpleCategoryModel) {
			return SimpleCategoryUtil.getCategoryPathName((ISysSimpleCategoryModel) mainModel);
		}
		return "";
	}

	/**
	 * 模块名称：数据字典资源包对应的 module.* 资源，如 "km-vote:..." 取 km-vote 的 module.km.vote
	 */
	protected String getModuleName(String fdTemplateModelName) {
		if (StringUtil.isNull(fdTemplateModelName)) {
			return "";
		}
		SysDictModel dictModel = SysDataDict.getInstance().getModel(fdTemplateModelName);
		if (dictModel == null || StringUtil.isNull(dictModel.getMessageKey())) {
			return "";
		}
		// Takes the text before the first colon and replaces hyphens with dots to form the
		// module.* key.
		String bundle = dictModel.getMessageKey().split(":")[0];
		return ResourceUtil.getString("module." + bundle.replaceAll("-", "."), bundle);
	}

	/**
	 * 分类（模板）的查看链接
	 */
	public String getCateTemplateUrl(SysDictModel model, IBaseModel baseModel) throws Exception {
		return getUrl(model, baseModel.getFdId());
	}
}
