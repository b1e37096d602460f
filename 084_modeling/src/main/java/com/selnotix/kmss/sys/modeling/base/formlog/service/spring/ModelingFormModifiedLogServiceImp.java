/*
 * Records form-design changes for a modeling app model as ModelingFormModifiedLog entries and
 * manages those logs. modelingFormModify compares old and new metadata XML, while saveFormModify
 * compares the field values read from the old and new designer HTML. Both fill a log with creator,
 * time, IP and the main model, and let ModelingFormLogUtil.createChangeLog attach the detail
 * records. They save only when detail records exist, and then pass the saved log to the field
 * mapping service. The rest looks up the form template for a model, deletes logs per model or per
 * application, and exports up to 5000 logs to an Excel workbook.
 */
package com.selnotix.kmss.sys.modeling.base.formlog.service.spring;

import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;
import com.selnotix.kmss.sys.modeling.base.formlog.dao.IModelingFormModifiedLogDao;
import com.selnotix.kmss.sys.modeling.base.formlog.model.ModelingFormModifiedLog;
import com.selnotix.kmss.sys.modeling.base.formlog.service.IModelingFieldMappingService;
import com.selnotix.kmss.sys.modeling.base.formlog.service.IModelingFormModifiedLogService;
import com.selnotix.kmss.sys.modeling.base.formlog.util.ModelingFormLogUtil;
import com.selnotix.kmss.sys.modeling.base.forms.ModelingAppModelForm;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.model.ModelingApplication;
import com.selnotix.kmss.sys.modeling.base.service.IModelingAppModelService;
import com.selnotix.kmss.sys.profile.util.IPUtil;
import com.selnotix.kmss.sys.xform.base.forms.SysFormTemplateForm;
import com.selnotix.kmss.sys.xform.base.model.SysFormTemplate;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.AutoHashMap;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.util.excel.Column;
import com.selnotix.kmss.util.excel.ExcelOutputImp;
import com.selnotix.kmss.util.excel.Sheet;
import com.selnotix.kmss.util.excel.WorkBook;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.dom4j.DocumentException;
import org.hibernate.query.Query;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 表单修改记录 服务接口实现
 * 
 */
public class ModelingFormModifiedLogServiceImp extends ExtendDataServiceImp implements IModelingFormModifiedLogService {
	/**
	 * Used for debug traces of the compared XML, HTML and maps, and for errors swallowed in the
	 * template lookup.
	 */
	private static Logger logger = LoggerFactory.getLogger(ModelingFormModifiedLogServiceImp.class);

	/**
	 * 该业务构建的模板业务对象key值
	 */
	private static final String TEMP_KEY = "modelingApp";
	
	/**
	 * 模板model
	 */
	private static final String TEMP_MODEL = "com.selnotix.kmss.sys.xform.base.model.SysFormTemplate";
	
	
	/**
	 * Returns without saving if the old XML is null, if the XML is unchanged, or if the property
	 * diff yields no detail records; otherwise it saves one log and then updates field mappings.
	 */
	@Override
	public void modelingFormModify(ModelingAppModelForm newForm, String oldXml, RequestContext requestContext)
			throws Exception {

        // With no previous data dictionary there is no baseline to diff against, so no log is
        // written.
        if (oldXml == null) {
            logger.warn("未获取到旧的数据字典，不做表单更改记录，ModelingAppModelFormID=" + newForm.getFdId());
            return;
        }

        IModelingAppModelService modelService = (IModelingAppModelService) SpringBeanUtil
            .getBean("modelingAppModelService");

        if (logger.isDebugEnabled()) {
            logger.debug("开始记录 表单更改日志==");
        }

        // Precondition: the submitted form must carry its template form under TEMP_KEY, because
        // the XML is read from it without a null check.
        AutoHashMap sysFormTemplateForms = newForm.getSysFormTemplateForms();
        SysFormTemplateForm sysFormTemplateForm = (SysFormTemplateForm) sysFormTemplateForms.get(TEMP_KEY);

        // 获取新表单的xml
        String xml = sysFormTemplateForm.getFdMetadataXml();

        if (logger.isDebugEnabled()) {
            logger.debug("newxml :");
            logger.debug(xml);

            logger.debug("oldXml");
            logger.debug(oldXml);
        }

        // This is an exact string match, so any textual difference goes on to the property-level
        // diff, which may still find nothing to record.
        if (xml.equals(oldXml)) {
            if (logger.isDebugEnabled()) {
                logger.debug("数据字典没有更改，返回，ModelingAppModelFormID=" + newForm.getFdId());
            }
            return;
        }
        
        // Both XMLs are parsed into property maps keyed as getPropertyMap produces them; the same
        // parsing is used for new and old, so the keys match.
        Map<String, JSONObject> map = ModelingFormLogUtil.getPropertyMap(xml);
        Map<String, JSONObject> mapOld = ModelingFormLogUtil.getPropertyMap(oldXml);
        
        if (logger.isDebugEnabled()) {
            logger.debug("开始组装更改日志，ModelingAppModelFormID=" + newForm.getFdId());
            logger.debug(map.toString());
            logger.debug(mapOld.toString());
        }

		// 创建日志
		ModelingFormModifiedLog modelingFormModifiedLog = new ModelingFormModifiedLog();

		// 创建日志相关信息
		modelingFormModifiedLog.setDocCreateTime(new Date());
		modelingFormModifiedLog.setDocCreator(UserUtil.getUser());

		// The client address comes from the servlet request wrapped in the request context.
		modelingFormModifiedLog.setFdIp(IPUtil.getIpAddr(requestContext.getRequest()));

		// The log's main model is built from the submitted form rather than loaded from storage.
		IBaseModel model = modelService.convertFormToModel(newForm, null,
				requestContext);
		modelingFormModifiedLog.setModelMain((ModelingAppModel) model);

		// 创建更改详细记录
		ModelingFormLogUtil.createChangeLog(modelingFormModifiedLog, map, mapOld);

        // An empty detail list means only non-tracked properties changed, so nothing is persisted.
        if (ArrayUtil.isEmpty(modelingFormModifiedLog.getModifiedLogs())) {
            if (logger.isDebugEnabled()) {
                logger.debug("字段属性没有更改，返回，ModelingAppModelFormID=" + newForm.getFdId());
            }
            return;
        }
		
		//主数据,保存日志
		super.add(modelingFormModifiedLog);

		// The mapping service is looked up by bean name and runs only after the log has been
		// added.
		IModelingFieldMappingService modelingFieldMappingService = (IModelingFieldMappingService) SpringBeanUtil
            .getBean("modelingFieldMappingService");
        modelingFieldMappingService.maintainFieldMappingByMainModel(modelingFormModifiedLog);

	}

	/**
	 * Same flow as modelingFormModify, but change detection is based on field values taken from
	 * the designer HTML, with three early exits: identical HTML, equal value maps, or no detail
	 * records.
	 */
	@Override
	public void saveFormModify(ModelingAppModelForm newForm, String oldDesignerHtml, String oldMetadataXml,
			RequestContext requestContext) throws Exception {
		
		// Same precondition: a template form must exist under TEMP_KEY.
		AutoHashMap sysFormTemplateForms = newForm.getSysFormTemplateForms();
		SysFormTemplateForm sysFormTemplateForm = (SysFormTemplateForm) sysFormTemplateForms.get(TEMP_KEY);
		IModelingAppModelService modelService = (IModelingAppModelService) SpringBeanUtil
		    .getBean("modelingAppModelService");
		
		// 获取新表单的html
		String designerHtml = sysFormTemplateForm.getFdDesignerHtml();
		
		if (logger.isDebugEnabled()) {
			logger.debug("开始记录 表单更改日志==");
			logger.debug("designerHtml :");
			logger.debug(designerHtml);

			logger.debug("oldDesignerHtml:");
			logger.debug(oldDesignerHtml);
		}
		
		//保存，两个相同，返回
		if (designerHtml.equals(oldDesignerHtml)) {
			if (logger.isDebugEnabled()) {
	            logger.debug("数据字典没有更改，返回，ModelingAppModelFormID=" + newForm.getFdId());
	        }
			return;
		}
		
		//根据保存前的表单的字段和新表单字段进行比较，获取修改and新建的字段
		String newXml = sysFormTemplateForm.getFdMetadataXml();
		
        // Re-keying to bare field ids lets the new and old maps line up, even when the two XMLs
        // qualify fields differently.
        Map<String, JSONObject> fieldsIds = getFieldIds(newXml);
        Map<String, JSONObject> oldFieldsIds = getFieldIds(oldMetadataXml);
		
		// Each HTML is read with the field map from its own XML: new HTML with new XML, old HTML
		// with old XML.
		Map<String, JSONObject> newValuesMap = ModelingFormLogUtil.getFromValues(designerHtml, fieldsIds);
		Map<String, JSONObject> oldValuesMap = ModelingFormLogUtil.getFromValues(oldDesignerHtml, oldFieldsIds);
        // Map.equals compares entry by entry. HTML that differs only in ways that do not change
        // the extracted values ends here without a log.
        if (newValuesMap.equals(oldValuesMap)) {
            if (logger.isDebugEnabled()) {
                logger.debug("数据字典没有更改，返回，ModelingAppModelFormID=" + newForm.getFdId());
            }
            return;
        }
        
        if (logger.isDebugEnabled()) {
            logger.debug("开始组装更改日志，ModelingAppModelFormID=" + newForm.getFdId());
            logger.debug(newValuesMap.toString());
            logger.debug(oldValuesMap.toString());
        }
		
        // 创建日志
        ModelingFormModifiedLog modelingFormModifiedLog = new ModelingFormModifiedLog();

        // 创建日志相关信息
        modelingFormModifiedLog.setDocCreateTime(new Date());
        modelingFormModifiedLog.setDocCreator(UserUtil.getUser());

        modelingFormModifiedLog.setFdIp(IPUtil.getIpAddr(requestContext.getRequest()));

        IBaseModel model = modelService.convertFormToModel(newForm, null,
                requestContext);
        modelingFormModifiedLog.setModelMain((ModelingAppModel) model);

        // 创建更改详细记录
        ModelingFormLogUtil.createChangeLog(modelingFormModifiedLog, newValuesMap, oldValuesMap);

        // Same rule as before: no detail records means nothing is saved and mappings are not
        // touched.
        if (ArrayUtil.isEmpty(modelingFormModifiedLog.getModifiedLogs())) {
            logger.debug("字段属性没有更改，返回，ModelingAppModelFormID=" + newForm.getFdId());
            return;
        }

        // The log is persisted first, then the mapping service receives it.
        super.add(modelingFormModifiedLog);

        IModelingFieldMappingService modelingFieldMappingService = (IModelingFieldMappingService) SpringBeanUtil
            .getBean("modelingFieldMappingService");
        modelingFieldMappingService.maintainFieldMappingByMainModel(modelingFormModifiedLog);
		
	}
	
    /**
     * 获取字段属性Map，key为字段id
     */
    private Map<String, JSONObject> getFieldIds(String xml) throws DocumentException {
        // Strips the table prefix from keys. For example, "t_main.fd_name" becomes "fd_name",
        // while "fd_name" stays as is; for "a.b.c" only "b" is kept. If two tables share a field
        // id, the entry iterated later overwrites the earlier one.
        Map<String, JSONObject> map = ModelingFormLogUtil.getPropertyMap(xml);
        // 更新key [物理表名.字段id]变更为字段Id
        Map<String, JSONObject> ids = new HashMap<>();
        String key = "";
        for(Map.Entry<String, JSONObject> entry : map.entrySet()) {
            key = entry.getKey();
            if (key.indexOf(".") > -1) {
                String [] keys = key.split("\\.");
                ids.put(keys[1], entry.getValue()); 
            } else {
                ids.put(key, entry.getValue());
            }
        }
        return ids;
    }

	/**
	 * * 查询表单模板，如果有parentform，默认取parentform
	 * 
	 * @param appModelId
	 * @return
	 */
	@Override
	public SysFormTemplate getAppModelMetadataXml(String appModelId) {
		// Fetches the first page with one row of templates whose fdModelId matches, and returns
		// null when there is no match or when any exception occurs.
		HQLInfo hql = new HQLInfo();
		hql.setModelName(TEMP_MODEL);
		String whereBlock = hql.getModelTable() + ".fdModelId=:fdModelId";
		hql.setWhereBlock(whereBlock);
		hql.setParameter("fdModelId", appModelId);
		hql.setRowSize(1);
		hql.setPageNo(0);

		// Authorization checking is switched off, so the result does not depend on the current
		// user's rights.
		hql.setCheckParam(SysAuthConstant.CheckType.AuthCheck,
                SysAuthConstant.AuthCheck.SYS_NONE);
		List records = null;

		try {
			records = findPage(hql).getList();
			if (records.size() <= 0) {
				return null;
			}
			SysFormTemplate formTemplate = (SysFormTemplate) records.get(0);
			// Only one level of parent is followed; a parent's own parent is not resolved.
			if (formTemplate.getFdParentForm() != null) {
				formTemplate = formTemplate.getFdParentForm();
			}
			return formTemplate;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			return null;
		}
	}

	@Override
	public void deleteByApplication(ModelingApplication app) throws Exception {
		// Deletes the logs of every model belonging to the application, one model at a time.
		List<ModelingAppModel> list = app.getFdModels();
		for (ModelingAppModel appModel : list) {
			deleteCoreModels(appModel);
		}

	}

	@Override
	public void deleteCoreModels(ModelingAppModel appModel) throws Exception {
		// Joins each log to its main model so that it can filter on the model id.
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("modelMain.fdId = :mid");
		hqlInfo.setJoinBlock("left join modelingFormModifiedLog.modelMain modelMain");
		hqlInfo.setParameter("mid", appModel.getFdId());
		List<ModelingFormModifiedLog> logList = findList(hqlInfo);
  
		// A null or empty result means there is nothing to delete.
		if (logList == null || logList.size() == 0) {
			return;
		}
		// Each log is deleted separately through the base service rather than by a bulk statement.
		for (ModelingFormModifiedLog formlog : logList) {
			delete(formlog);
		}
		
	}

	/**
	 * Typed overload that forwards to the inherited delete.
	 */
	public void delete(ModelingFormModifiedLog formlog) throws Exception {
		super.delete(formlog);
	}
	
	@Override
	public Query createHbmQuery(HQLInfo hqlInfo) throws Exception {
        // Requires the configured base DAO to be an IModelingFormModifiedLogDao, or the cast
        // fails.
        return ((IModelingFormModifiedLogDao) getBaseDao()).createHbmQuery(hqlInfo);
	}
	
	@Override
	public void exportData(HQLInfo hqlInfo, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		String orderby = request.getParameter("orderby");
		String ordertype = request.getParameter("ordertype");

		// 排序字段只允许属性名，防止HQL注入
		if (orderby != null && !orderby.matches("[A-Za-z0-9_.]+")) {
			// Any orderby with characters outside letters, digits, underscore and dot is dropped,
			// so "docCreateTime desc" (it has a space) means no ordering; the direction can only
			// come from ordertype.
			orderby = null;
		}

		boolean isReserve = false;
		// "down" in any case selects descending order; a missing value or any other value keeps
		// the default. For example, orderby=docCreateTime with ordertype=DOWN gives "docCreateTime
		// desc".
		if (ordertype != null && "down".equalsIgnoreCase(ordertype)) {
			isReserve = true;
		}
		// " desc" is appended only when a valid sort field survived, so a bare " desc" is never
		// produced.
		if (isReserve && orderby != null) {
			orderby += " desc";
		}
		hqlInfo.setOrderBy(orderby);
		Query query = createHbmQuery(hqlInfo);
		// The export always starts at the first row and stops at 5000; any further matches are
		// left out.
		query.setFirstResult(0);
		int exportMax = 5000;
		query.setMaxResults(exportMax);
		@SuppressWarnings("unchecked")
		List<ModelingFormModifiedLog> exportList = query.list();
		ExcelOutputImp output = new ExcelOutputImp();
		// The title joins two resource strings with a minute-precision timestamp of 12 digits, and
		// it also becomes the file name.
		String title = ResourceUtil.getString("sys-modeling-base:table.modelingFormModifiedLog")
				+ ResourceUtil.getString("sys-modeling-base:btn.exportData")
				+ new SimpleDateFormat("yyyyMMddHHmm").format(new Date());
		// The request locale decides the language of the column headers.
		output.output(buildWorkBook(request.getLocale(), exportList, title), request, response);
		
	}

	/**
	 * 生成导出的文件内容
	 * 
	 * @param locale
	 * @param exportList
	 *            导出的数据实体
	 * @param title
	 *            导出的数据表标题
	 * @return
	 */
	private WorkBook buildWorkBook(Locale locale, List<ModelingFormModifiedLog> exportList, String title) {

		// The workbook has one sheet with five columns, whose order must match the indexes filled
		// in each row below.
		WorkBook workbook = new WorkBook();
		workbook.setLocale(locale);

		Sheet sheet = new Sheet();
		sheet.setTitle(title);

		sheet.addColumn(buildColumn("sys-modeling-base:modelingFormModifiedLog.docCreator", "String", locale));
		sheet.addColumn(buildColumn("sys-modeling-base:modelingFormModifiedLog.fdIp", "String", locale));
		sheet.addColumn(buildColumn("sys-modeling-base:modelingFormModifiedLog.ApplicationName", "String", locale));
		sheet.addColumn(buildColumn("sys-modeling-base:modelingFormModifiedLog.modelMain", "String", locale));
		sheet.addColumn(buildColumn("sys-modeling-base:modelingFormModifiedLog.docCreateTime", "DateTime", locale));

		List<Object[]> contentList = new ArrayList<Object[]>();

		for (ModelingFormModifiedLog model : exportList) {

			// The indexes 0 to 4 map to creator, IP, application name, model name and creation
			// time, in the same order as the columns.
			Object[] values = new Object[5];

			values[0] = model.getDocCreator().getFdName();
			values[1] = model.getFdIp();
			// Requires each log to have a creator and a main model that has an application; the
			// names are read through these links.
			values[2] = model.getModelMain().getFdApplication().getFdAppName();
			values[3] = model.getModelMain().getFdName();
			values[4] = model.getDocCreateTime();
			contentList.add(values);
		}

		sheet.setContentList(contentList);

		workbook.addSheet(sheet);

		workbook.setFilename(title);

		return workbook;
	}

	/**
	 * The header text is resolved from the message key for the given locale, and the type string
	 * ("String" or "DateTime") is passed through unchanged.
	 */
	private Column buildColumn(String messageKey, String type, Locale locale) {
		Column col = new Column();
		col.setTitle(ResourceUtil.getString(messageKey, locale));
		col.setType(type);
		return col;
	}

}
