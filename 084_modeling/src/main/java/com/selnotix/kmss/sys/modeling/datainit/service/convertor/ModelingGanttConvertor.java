/*
 * Loads Gantt chart records for data initialization by application or model through the modelMain
 * path, and turns lookup errors into an empty list. Before form-to-model conversion, when ids are
 * being replaced, it parses the fdConfig JSON and cleans the table filter conditions. For an
 * organization field compared with type value "1", the expression is blanked when its id is not
 * found as a SysOrgElement. The cleaned config is written back to the form before the base hook
 * runs. It reports true for both copy and import/export.
 */
package com.selnotix.kmss.sys.modeling.datainit.service.convertor;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.modeling.base.business.form.ModelingGanttForm;
import com.selnotix.kmss.sys.modeling.base.business.service.IModelingGanttService;
import com.selnotix.kmss.sys.modeling.datainit.model.ImportContext;
import com.selnotix.kmss.sys.modeling.datainit.service.convertor.absract.ModelingFormBaseConvertor;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 甘特图
 * 
 */
public class ModelingGanttConvertor extends ModelingFormBaseConvertor {
	private IModelingGanttService modelingGanttService;

	public void setModelingGanttService(
			IModelingGanttService modelingGanttService) {
		this.modelingGanttService = modelingGanttService;
	}

	@Override
	public IModelingGanttService getService() {
		return modelingGanttService;
	}

	@Override
	public List<? extends IBaseModel> findByAppId(String fdAppId) {
		try {
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setWhereBlock(
					"modelingGantt.modelMain.fdApplication.fdId=:fdAppId");
			hqlInfo.setParameter("fdAppId", fdAppId);
			return getService().findList(hqlInfo);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		return Collections.emptyList();
	}

	@Override
	public List<? extends IBaseModel> findByModelId(String fdModelId) {
		try {
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setWhereBlock(
					"modelingGantt.modelMain.fdId=:fdModelId");
			hqlInfo.setParameter("fdModelId", fdModelId);
			return getService().findList(hqlInfo);
		} catch (Exception e) {
			logger.error("", e);
		}
		return Collections.emptyList();
	}

	@Override
	public void beforeFormToModel(ImportContext importContext)
			throws Exception {
		// The context form must be a ModelingGanttForm. This cast is outside the try, so a wrong
		// type is thrown to the caller.
		ModelingGanttForm form = (ModelingGanttForm) importContext.getForm();
		String oldConfig = form.getFdConfig();
		// Cleanup runs only while ids are being replaced. Otherwise fdConfig passes through
		// untouched.
		if(importContext.isReplaceId()) {
			try {
				// 清理表格筛选条件中不存在的组织架构取值
				JSONObject cfg = JSONObject.fromObject(oldConfig);
				// A second parse of the same text. Only its "table" key is replaced later, so
				// every other key keeps its original value.
				JSONObject newCfg = JSONObject.fromObject(oldConfig);
				JSONObject table = cfg.getJSONObject("table");
				// A where value that is not an array, or is an empty array, is replaced by a fresh
				// empty array.
				if(table.containsKey("where")) {
					JSONArray tw = formatActionJsonArray(table.get("where"));
					if(tw == null) {
						tw = new JSONArray();
					}
					table.put("where", tw);
				}
				
				 newCfg.put("table", table);
				form.setFdConfig(newCfg.toString());
			} catch (Exception e) {
				// Bad JSON, or a missing or unusable table object, ends here. setFdConfig has not
				// run yet, so the form keeps the original config.
				if(logger.isDebugEnabled()) {
					logger.debug(new StringBuilder("大字段映射失败，error msg").append(e.getMessage()).append("\nSysModelingBehaviorForm.id=")
							.append(form.getFdId()).append("\nerror Date:").append(oldConfig).toString());
				}
			}
		}
		super.beforeFormToModel(importContext);
	}

	@Override
	public boolean isCopyConvertor() {
		return true;
	}
	
	@Override
	public boolean isImportAndExportConvertor() {
		return true;
	}
	
	/**
	 * Returns null for a non-array or an empty array. Otherwise it checks each element in place
	 * and copies it to a new array. A non-object element fails the cast, and the caller's catch
	 * handles it.
	 */
	private JSONArray formatActionJsonArray(Object orgStr) throws Exception  {
		if(!(orgStr instanceof JSONArray)) {
			return null;
		}
		JSONArray json = (JSONArray)orgStr;
		if(json.isEmpty()) {
			return null;
		}
		JSONArray newJson = new JSONArray();
		for(Iterator it = json.iterator();it.hasNext();) {
			JSONObject item = (JSONObject)it.next();
			jugdeItemAddressExist(item);
			newJson.add(item);
		}
		return newJson;
	}
	
	/**
	 * Each guard returns early. Example: an item whose name.type contains
	 * com.selnotix.kmss.sys.organization.model, with type.value "1" and expression.value "abc". If
	 * no SysOrgElement has id "abc", the expression becomes text "" and value "".
	 */
	private void jugdeItemAddressExist(JSONObject item) throws Exception {
		if(!item.containsKey("name")) {
			return;
		}
		JSONObject name = item.getJSONObject("name");
		if(!name.containsKey("type") || !name.getString("type").contains("com.selnotix.kmss.sys.organization.model")) {
			return;
		}
		if(!item.containsKey("type")) {
			return ;
		}
		JSONObject type = item.getJSONObject("type");
		if(!type.containsKey("value") || !"1".equals(type.getString("value"))) {
			return;
		}
		if(!item.containsKey("expression")) {
			return ;
		}
		JSONObject expression = item.getJSONObject("expression");
		if(!expression.containsKey("value")) {
			return;
		}
		String value = expression.getString("value");
		// Checks the id through the service's base DAO against the SysOrgElement entity.
		boolean isExist =  getService().getBaseDao().isExist("com.selnotix.kmss.sys.organization.model.SysOrgElement", value);
		if(!isExist) {
			if(logger.isDebugEnabled()){
				logger.debug(new StringBuilder("捕捉到不存在的用户").append(" 置空处理 ").append("id=	").append(value).toString());
				logger.debug(item.toString());
			}
			// Changes the same object that was put into the new array, so the cleared values reach
			// the rebuilt config.
			expression.put("text", "");
			expression.put("value", "");
			item.put("expression", expression);
		}
	}

}
