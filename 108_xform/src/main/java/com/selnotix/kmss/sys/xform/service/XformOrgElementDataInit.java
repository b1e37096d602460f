/*
 * Carries the organization elements that a form template's designer HTML refers to along with the
 * template when data is exported and imported. On export, beforeStoreModelData scans the designer
 * HTML of a form template or common form template for 32-character ids. It looks each id up as an
 * organization element and stores that element's data as a list under fdDesignerHtml_extension. On
 * import, beforeRestoreModelData reads the list back and finds or creates each element through the
 * datainit process service. It then rewrites the old ids in the template's designer HTML and
 * metadata XML to the ids of the elements actually used.
 */
package com.selnotix.kmss.sys.xform.service;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.datainit.service.ISysDatainitProcessService;
import com.selnotix.kmss.sys.datainit.service.ISysDatainitSurroundInterceptor;
import com.selnotix.kmss.sys.datainit.service.spring.ProcessRuntime;
import com.selnotix.kmss.sys.datainit.service.spring.SysDatainitProcessServiceImp;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.organization.service.ISysOrgElementService;
import com.selnotix.kmss.sys.xform.base.model.SysFormCommonTemplate;
import com.selnotix.kmss.sys.xform.base.model.SysFormTemplate;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import com.selnotix.kmss.util.ClassUtils;

/**
 * 组织架构数据的扩展（兼容导入到组织架构没有的情况）
 *
 */
public class XformOrgElementDataInit
		implements ISysDatainitSurroundInterceptor {

	private static Log logger = LogFactory.getLog(XformOrgElementDataInit.class);
	
	/**
	 * Fetched lazily from Spring by the getter, so always go through the getter; the field stays
	 * null until then.
	 */
	protected ISysDatainitProcessService sysDatainitProcessService;

	public ISysDatainitProcessService getSysDatainitProcessService() {
		if (sysDatainitProcessService == null) {
			sysDatainitProcessService = (ISysDatainitProcessService) SpringBeanUtil
					.getBean("sysDatainitProcessService");
		}
		return sysDatainitProcessService;
	}

	/**
	 * Looked up once when the interceptor is built, and looked up again at each export of a form
	 * template.
	 */
	protected ISysOrgElementService sysOrgElementService = (ISysOrgElementService) SpringBeanUtil.getBean("sysOrgElementService");

	/**
	 * Runs only for data whose class name ends with SysFormTemplate or SysFormCommonTemplate, and
	 * a missing class entry throws. Putting the model class in the ignore-child map keeps the
	 * datainit run from handling the template's child tables a second time.
	 */
	public void beforeRestoreModelData(IBaseModel model,
			Map<String, Object> data, Map<String, IBaseModel> cache,
			ProcessRuntime processRuntime) throws Exception {
		String modelClass = (String) data.get("class");
		if (modelClass.endsWith("SysFormTemplate")||modelClass.endsWith("SysFormCommonTemplate")) {
			readData("fdDesignerHtml", model, data, cache, processRuntime);
			logger.debug("导人扩展字段：fdDesignerHtml_extension");
			// 清除处理子表的属性，不重复处理子表
			if (model != null) {
				processRuntime.getIgnoreChildMap().put(
						model.getClass().getName(), true);
			}
		}

	}

	/**
	 * Returns at once unless data holds a list under the column name plus _extension. Each entry
	 * is imported with its own context and model cache. For fdDesignerHtml, the exported fdId is
	 * then replaced by the imported element's fdId in both fdDesignerHtml and fdMetadataXml of
	 * data, so both strings must be present. When an existing element was found by id, the two ids
	 * are equal and the text stays the same.
	 */
	@SuppressWarnings("unchecked")
	private void readData(String extensionColumon, IBaseModel model, Map<String, Object> data,
			Map<String, IBaseModel> cache, ProcessRuntime processRuntime) throws Exception {
		if (!(data.get(extensionColumon + "_extension") instanceof List)) {
			return;
		}
		List<Map<String, Object>> dataValue = (List<Map<String, Object>>) data
				.get(extensionColumon + "_extension");
		if (dataValue != null && dataValue.size() > 0) {
			logger.debug("SysWfTemplate fdFlowContent导入扩展点处理");
			for (Map<String, Object> map : dataValue) {
				Map<String, IBaseModel> modelCache = new HashMap<String, IBaseModel>();
				SysDatainitProcessServiceImp imp = new SysDatainitProcessServiceImp();
				SysDatainitProcessServiceImp.ImportContext importContext = imp.new ImportContext(
						map, modelCache, processRuntime);
				String beforeFdId = (String) importContext.getData().get("fdId");
				IBaseModel baseModel = importFile(importContext);
				if (baseModel != null && "fdDesignerHtml".equals(extensionColumon)) {
					String afterFdId = baseModel.getFdId();
					String fdDesignerHtml = (String) data.get("fdDesignerHtml");
					String fdMetadataXml = (String) data.get("fdMetadataXml");
					data.put("fdDesignerHtml", fdDesignerHtml.replace(beforeFdId, afterFdId));
					data.put("fdMetadataXml", fdMetadataXml.replace(beforeFdId, afterFdId));
				}
			}
		} else {
			return;
		}
	}

	/**
	 * Reuses the element already stored under the same primary key when there is one. Otherwise it
	 * instantiates the class named in the data and rejects classes that are not IBaseModel. It
	 * keeps the exported fdId, drops hbmChildren for organization elements so their children are
	 * not imported, and lets the process service fill the model from the data.
	 */
	public IBaseModel importFile(SysDatainitProcessServiceImp.ImportContext importContext) throws Exception {
		IBaseModel baseModel = getSysDatainitProcessService()
				.findByPrimaryKey(importContext);
		if (baseModel != null) {
			logger.debug("存在id值" + baseModel.getFdId());
			return baseModel;
		}
		String modelName = (String) importContext.getData().get("class");
		Class<?> modelClass = ClassUtils.forName(modelName);
		if (!IBaseModel.class.isAssignableFrom(modelClass)) {
			throw new IllegalArgumentException("不支持的模型类：" + modelName);
		}
		baseModel = (IBaseModel) modelClass.newInstance();
		importContext.setModel(baseModel);
		baseModel.setFdId((String) importContext.getData().get("fdId"));
		if (importContext.getModel() != null
				&& importContext.getModel() instanceof SysOrgElement) {
			importContext.getData().remove("hbmChildren");
		}
		return getSysDatainitProcessService().getModel(
				null, importContext);
	}

	/**
	 * Only form templates and common form templates get the extension list; data for other models
	 * is left untouched.
	 */
	public void beforeStoreModelData(IBaseModel model,
			Map<String, Object> data) throws Exception {
		if (model instanceof SysFormTemplate||model instanceof SysFormCommonTemplate) {
			sysOrgElementService = (ISysOrgElementService) SpringBeanUtil
					.getBean("sysOrgElementService");
			List<Map<String, Object>> sysOrgElementDatas = new ArrayList<Map<String, Object>>();
			List<IBaseModel> rtnBaseModel = new ArrayList<IBaseModel>();
			exportToFile(model, sysOrgElementDatas, rtnBaseModel);
			data.put("fdDesignerHtml_extension", sysOrgElementDatas);
			logger.debug("导出扩展字段：fdDesignerHtml_extension");
		}

	}

	/**
	 * Adds nothing when the template's designer HTML is empty.
	 */
	@SuppressWarnings("unchecked")
	private void exportToFile(IBaseModel model,
			List<Map<String, Object>> datas, List<IBaseModel> rtnBaseModel) throws Exception {
		String fdDesignerHtml = "";
		if(model instanceof SysFormTemplate) {
			SysFormTemplate sysFormTemplate = (SysFormTemplate) model;
			fdDesignerHtml = sysFormTemplate.getFdDesignerHtml();
		}else{
			SysFormCommonTemplate sysFormCommonTemplate = (SysFormCommonTemplate) model;
			fdDesignerHtml = sysFormCommonTemplate.getFdDesignerHtml();
		}
		if(StringUtil.isNull(fdDesignerHtml)){
			logger.debug("表单内容未定义或者是引用的通用流程模板");
			return ;
		}
		// The trailing star lets the pattern match empty strings between ids, and the isNull check
		// below drops those. Duplicates are kept out so each id is looked up once.
		Pattern p = Pattern.compile("([a-z0-9]{32})*", Pattern.CASE_INSENSITIVE);
		Matcher m = p.matcher(fdDesignerHtml);
		List<String> idList = new ArrayList<String>();
		while(m.find()){
			String id = m.group();
			if(!StringUtil.isNull(id) && !id.trim().equals("\r\n") && !id.trim().equals("\n") && !idList.contains(id)){
				idList.add(id);
			}
		}
		String[] orgIds = idList.toArray(new String[idList.size()]);
		for(String orgId : orgIds){
			List<SysOrgElement> list = sysOrgElementService.findList("fdId='"+ orgId +"'",null);
			SysOrgElement sysOrgElement = null;
			// An id that matches no organization element is skipped, so other 32-character strings
			// in the HTML add nothing.
			if(!ArrayUtil.isEmpty(list)){
				sysOrgElement = list.get(0);
			}
			Map<String, Object> cData = new HashMap<String, Object>();
			if (sysOrgElement instanceof SysOrgElement) {
				SysOrgElement orgEle = sysOrgElement;
				orgEle = sysOrgElementService.format(orgEle);
				// Elements with type code 8 are cast to SysOrgPerson, and any of them whose login
				// name is admin is left out of the export.
				if (orgEle.getFdOrgType() == 8 && "admin".equals(((SysOrgPerson) orgEle).getFdLoginName())) {
					continue;
				}
				cData.put("fdId", sysOrgElement.getFdId());
				cData.put("class", ModelUtil.getModelClassName(orgEle));
				getSysDatainitProcessService().storeExtendModelData(cData, orgEle);
				rtnBaseModel.add(orgEle);
				datas.add(cData);
			}
		}
	}

}
