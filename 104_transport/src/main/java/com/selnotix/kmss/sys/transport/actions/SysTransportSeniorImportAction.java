/*
 * Handles the senior details-table import. The upload step hands the Excel file to the import
 * service for validation. updateImportData then saves the submitted rows and reports progress as
 * JSON. Calls share progress through a session attribute named by the keyCache parameter, which
 * holds importing or finished, and through a render cache the service keeps under the same key.
 * The client polls updateImportData: while the status is importing it gets pending render results,
 * and the first call that finds none clears the cache and switches the status to finished.
 */
package com.selnotix.kmss.sys.transport.actions;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.config.dict.SysDictAttachmentProperty;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendModel;
import com.selnotix.kmss.sys.transport.form.SysTransportImportUploadForm;
import com.selnotix.kmss.sys.transport.service.ISysTransportSeniorImportService;
import com.selnotix.kmss.sys.xform.base.service.controls.seniorDetailsTable.SysFormDetailsTableUtil;
import com.selnotix.kmss.sys.xform.base.service.controls.seniorDetailsTable.form.SysFormDetailsTableDataForm;
import com.selnotix.kmss.sys.xform.base.service.controls.seniorDetailsTable.form.SysFormDetailsTableMainForm;
import com.selnotix.kmss.sys.xform.service.DictLoadService;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.AutoHashMap;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionMapping;
import com.selnotix.kmss.web.upload.FormFile;
import com.selnotix.kmss.web.util.RequestUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;

public class SysTransportSeniorImportAction extends SysTransportImportAction
{

	private ISysTransportSeniorImportService sysTransportSeniorImportService;

	private Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * These are the only two session values under keyCache that updateImportData recognises.
	 */
	private final String IMPORTING_STATUS = "importing";
	private final String FINISHED_STATUS = "finished";

	public SysTransportSeniorImportAction() {
		super();
	}

	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		return getService();
	}

	/**
	 * Looked up once from the Spring context and kept in the field.
	 */
	private ISysTransportSeniorImportService getService() {
		if (sysTransportSeniorImportService == null) {
			sysTransportSeniorImportService = (ISysTransportSeniorImportService) SpringBeanUtil
					.getBean("sysTransportSeniorImportService");
		}
		return sysTransportSeniorImportService;
	}

	@Override
	public void detailTableUpload(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		try {
			Locale locale = request.getLocale();
			SysTransportImportUploadForm dyForm = (SysTransportImportUploadForm) form;
			FormFile file = dyForm.getFile();
			getService().detailTableValidate(file, request, response, locale);
		} catch (Exception e) {
			logger.error("Excel导入异常!");
			List errorList =new ArrayList();
			errorList.add(StringUtil.XMLEscape(getTrace(e)));
			e.printStackTrace();
			response.getWriter().write(
					new StringBuilder("<script>parent.changeImportStatus(\"uploadFailure\");").append(
							"parent.showResultTr();").append(
							"parent.changeImportStatus(\"uploadFailure\");").append("parent.callback('Excel导入异常:")
							.append(JSONArray.fromObject(errorList)).append(
									"');</script>").toString());
		}
	}

	public void updateImportData(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		Map<String,Object> map = new HashMap<>();
		Boolean flag = false;
		// The request parameters are bound onto a new data form. The form is then split so each
		// details-table row is saved by its own service call, all sharing one RequestContext.
		SysFormDetailsTableDataForm detailsTableDataForm = BeanUtils.instantiateClass(SysFormDetailsTableDataForm.class);
		RequestUtils.populate(detailsTableDataForm,request);
		//每行行转成单行主表单对象,组成list，循环导入
		List<SysFormDetailsTableMainForm> detailsTableMainForms = buildDetailsTableMainForm(detailsTableDataForm);
		RequestContext requestContext = new RequestContext(request);
		if (!ArrayUtil.isEmpty(detailsTableMainForms)) {
			int length = detailsTableMainForms.size();
			for (int i = 0; i < length; i++) {
				SysFormDetailsTableMainForm detailsTableMainForm = detailsTableMainForms.get(i);
				getService().updateImportData(detailsTableMainForm,
						requestContext);
			}
		}
		//刷新后台处理的实时进度
		String keyCache = request.getParameter("keyCache");
		String maxLimitedNum = request.getParameter("maxLimitedNum");
		String importStatus = (String) request.getSession().getAttribute(keyCache);
		// If the status is importing and results are pending, they are returned. If none are left,
		// the render cache is cleared and finished is stored. Example: the next poll after that
		// sees finished in the session and reports it again.
		if(IMPORTING_STATUS.equals(importStatus)){
			List renderPageList = getService().getExcelRenderPageList(keyCache, maxLimitedNum);
			if(renderPageList!=null && renderPageList.size()>0 ) {
				map.put("renderList",renderPageList);//这里返回缓存的渲染结果到前端
				map.put("importStatus",IMPORTING_STATUS);
			}
			else{
				getService().clearRenderCache(keyCache);
				importStatus = FINISHED_STATUS;
				request.getSession().setAttribute(keyCache,FINISHED_STATUS);
				map.put("importStatus",FINISHED_STATUS);
			}
		}else {//进度条显示完成
			if(FINISHED_STATUS.equals(importStatus))
				map.put("importStatus",FINISHED_STATUS);
		}
		map.put("keyCache",keyCache);
		JSONObject json = JSONObject.fromObject(map);
		response.getWriter().write(json.toString());
	}

	/**
	 * @Description: 根据明细表单对象,转成每条数据对应的单行数据表单
	 */
	private List<SysFormDetailsTableMainForm> buildDetailsTableMainForm(SysFormDetailsTableDataForm detailsTableDataForm) throws Exception {
		// Each row of the details table named by fdControlId becomes its own main form, carrying
		// the copied base info and a one-row list. For example, 3 rows give 3 forms, each holding
		// a single row.
		Map<String,Object> formData = detailsTableDataForm.getExtendDataFormInfo().getFormData();
		String fdControlId = detailsTableDataForm.getFdControlId();
		String fdExtendFilePath = detailsTableDataForm.getFdExtendFilePath();
		//加载字典对象
		DictLoadService dictLoadService = (DictLoadService) SpringBeanUtil.getBean("sysDictLoader");
		// The extend dictionary gives the attachment fields bound to this details table, and these
		// decide which attachment forms go with each row.
		SysDictExtendModel dictExtendModel = dictLoadService.loadDictByFileName(fdExtendFilePath);
		//获取当前明细表绑定的附件控件
		Map<String, SysDictAttachmentProperty> subTableAttDict = SysFormDetailsTableUtil.getSubTableAttDict(dictExtendModel,fdControlId);
		List detailsData = (List)formData.get(fdControlId);
		AutoHashMap attachmentForms = detailsTableDataForm.getAttachmentForms();
		// When ArrayUtil.isEmpty reports no rows, an empty list is used, so no forms are built and
		// the caller saves nothing.
		if (ArrayUtil.isEmpty(detailsData)) {
			detailsData =new ArrayList();
		}
		int len = detailsData.size();
		List<SysFormDetailsTableMainForm> detailsTableMainForms = new ArrayList<>();
		for(int i = 0 ;i<len ;i++) {
			Map rowData = (Map) detailsData.get(i);
			List<Object> oneRowData = new ArrayList<>();
			oneRowData.add(rowData);
			SysFormDetailsTableMainForm detailsTableMainForm = new SysFormDetailsTableMainForm();
			detailsTableDataForm.copyBaseInfo(detailsTableMainForm);
			//详情数据重新赋值
			Map<String, Object> rowFormData = detailsTableMainForm.getExtendDataFormInfo().getFormData();
			rowFormData.put(fdControlId,oneRowData);
			// For each attachment field, the row's value under that field name is the key of its
			// attachment form. That form is copied into the row form's own attachment map.
			subTableAttDict.entrySet().stream().forEach(entry -> {
				String key = entry.getKey();
				String uid = (String) rowData.get(key);
				Object attForm = attachmentForms.get(uid);
				detailsTableMainForm.getAttachmentForms().put(uid,attForm);
			});
			detailsTableMainForms.add(detailsTableMainForm);
		}
		return detailsTableMainForms;
	}

}
