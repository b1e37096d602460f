/*
 * Serves two paged listings of SysModelingOperation records, one for list-view buttons and one for
 * view-page buttons, each narrowed by request parameters. Each handler reads paging and keyword
 * parameters into an HQLInfo, adds conditions by location, owning model, definition type and
 * scenario, and runs findPage on the lazily fetched operation service. The resulting Page is
 * stored as request attribute "queryPage" and the handler forwards to "selectOperation". Any
 * exception is recorded instead, and the handler forwards to "failure". The view handler also
 * reads the owning app model's mechanism config through a second lazily fetched service.
 */
package com.selnotix.kmss.sys.modeling.base.actions;

import com.selnotix.kmss.common.actions.BaseAction;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.module.core.register.loader.ModuleDictUtil;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.sys.config.model.SysConfigParameters;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.model.SysModelingOperation;
import com.selnotix.kmss.sys.modeling.base.service.IModelingAppModelService;
import com.selnotix.kmss.sys.modeling.base.service.ISysModelingOperationService;
import com.selnotix.kmss.util.HQLHelper;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;
import com.sunbor.web.tag.Page;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

public class SysModelingOperationDataAction extends BaseAction {

	/**
	 * Cached service bean, filled on the first getServiceImp call and reused afterwards.
	 */
	private ISysModelingOperationService sysModelingOperationService;
	protected IModelingAppModelService modelingAppModelService;

	@Override
	public IBaseService getServiceImp(HttpServletRequest request) {
		// Looked up by bean name only once; later calls return the cached instance.
		if (sysModelingOperationService == null) {
			sysModelingOperationService = (ISysModelingOperationService) getBean(
					"sysModelingOperationService");
		}
		return sysModelingOperationService;
	}
	
	public IModelingAppModelService getModelingAppModelServiceImp(HttpServletRequest request) {
        // Same lazy lookup as getServiceImp, for the app-model service used when reading mechanism
        // config.
        if (this.modelingAppModelService == null) {
            this.modelingAppModelService = (IModelingAppModelService)getBean("modelingAppModelService");
        }
        return this.modelingAppModelService;
    }
	


	/**
	 * 查询视图中的功能按钮 
	 */
	@SuppressWarnings("unchecked")
	public ActionForward selectListviewOperation(ActionMapping mapping,
                                                 ActionForm form, HttpServletRequest request,
                                                 HttpServletResponse response) throws Exception {
		// Start marker; paired with the end marker below under the same key so the elapsed time
		// covers the whole query.
		TimeCounter.logCurrentTime("selectOperation", true,
				this.getClass());
		KmssMessages messages = new KmssMessages();
		try {
			String pageNoText = request.getParameter("pageno");
			String rowSizeText = request.getParameter("rowsize");
			String keyWord = request.getParameter("q._keyword");
			String fdAppModelId=request.getParameter("fdAppModelId");
			String fdId=request.getParameter("fdId");
			//移动端传过来的标识，根据具体业务区分
			String isMobile=request.getParameter("isMobile");
			// Defaults are page 0 and the configured row size; a non-numeric pageno or rowsize
			// throws NumberFormatException, which is caught and leads to the failure forward.
			int pageno = 0;
			int rowsize = SysConfigParameters.getRowSize();
			if (pageNoText != null && pageNoText.length() > 0) {
				pageno = Integer.parseInt(pageNoText);
			}
			if (rowSizeText != null && rowSizeText.length() > 0) {
				rowsize = Integer.parseInt(rowSizeText);
			}
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setPageNo(pageno);
			hqlInfo.setRowSize(rowsize);
			// The keyword is wrapped for substring matching, e.g. "pay" becomes "%pay%"; this sets
			// the where block outright because it is the first condition.
			if (StringUtil.isNotNull(keyWord)) {
				String where = "";
				where += "(sysModelingOperation.fdName like :fdName";
				hqlInfo.setParameter("fdName", "%" + keyWord + "%");
				where += ")";
				hqlInfo.setWhereBlock(where);
			}
			// Without fdId the list is limited to view location "0" and the given model; with fdId
			// only the conditions HQLHelper derives from the request apply.
			if(StringUtil.isNull(fdId)) {
				if("true".equals(isMobile)) {
					// The "or is null" part keeps operations with no definition type, which a
					// plain not in would drop because comparing null yields unknown; the second
					// condition further requires fdListViewIdValid '0'.
					hqlInfo.setWhereBlock(StringUtil.linkString(hqlInfo.getWhereBlock()," and ", "(sysModelingOperation.fdDefType not in('6','7','10','9') or sysModelingOperation.fdDefType is null)"));
					//搜索筛选列表
                    hqlInfo.setWhereBlock(StringUtil.linkString(hqlInfo.getWhereBlock()," and ", "sysModelingOperation.fdListViewIdValid='0'"));
				}
				HQLHelper.by(request)
						.where("fdViewLocation").eq("0")
						.where("modelMain.fdId").eq(fdAppModelId)
						.buildHQLInfo(hqlInfo, SysModelingOperation.class);
			}else {
				HQLHelper.by(request)
				.buildHQLInfo(hqlInfo, SysModelingOperation.class);
			}
			// Paging by pageno and rowsize is applied by the service's findPage.
			Page page = getServiceImp(request).findPage(hqlInfo);
			request.setAttribute("queryPage", page);
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("selectOperation", false,
				this.getClass());
		// Errors are saved onto the return page with one button before forwarding to the failure
		// view.
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return mapping.findForward("failure");
		} else {
			return mapping.findForward("selectOperation");
		}
	}
	
	/**
	 * 查询视图中的功能按钮
	 */
	@SuppressWarnings("unchecked")
	public ActionForward selectViewOperation(ActionMapping mapping,
                                             ActionForm form, HttpServletRequest request,
                                             HttpServletResponse response) throws Exception {
		// Uses a different timer key than the list handler, so the two are logged separately.
		TimeCounter.logCurrentTime("selectOption", true,
				this.getClass());
		KmssMessages messages = new KmssMessages();
		try {
			String pageNoText = request.getParameter("pageno");
			String rowSizeText = request.getParameter("rowsize");
			String keyWord = request.getParameter("q._keyword");
			String fdAppModelId=request.getParameter("fdAppModelId");
			String fdId=request.getParameter("fdId");
			//移动端传过来的标识，根据具体业务区分
			String isMobile=request.getParameter("isMobile");
			int pageno = 0;
			int rowsize = SysConfigParameters.getRowSize();
			if (pageNoText != null && pageNoText.length() > 0) {
				pageno = Integer.parseInt(pageNoText);
			}
			if (rowSizeText != null && rowSizeText.length() > 0) {
				rowsize = Integer.parseInt(rowSizeText);
			}
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setPageNo(pageno);
			hqlInfo.setRowSize(rowsize);
			if (StringUtil.isNotNull(keyWord)) {
				String where = "";
				where += "(sysModelingOperation.fdName like :fdName";
				hqlInfo.setParameter("fdName", "%" + keyWord + "%");
				where += ")";
				hqlInfo.setWhereBlock(where);
			}
			// Without fdId the list is limited to view location "1" and the given model, and the
			// helper builds first so the extra conditions below are appended to its result.
			if(StringUtil.isNull(fdId)) {
				if(StringUtil.isNotNull(isMobile) && "true".equals(isMobile)) {
					HQLHelper.by(request)
					.where("fdViewLocation").eq("1")
					.where("modelMain.fdId").eq(fdAppModelId)
					.buildHQLInfo(hqlInfo, SysModelingOperation.class);
					// Mobile requests hide definition types 5, 8, 11 and 12 while keeping untyped
					// operations.
					hqlInfo.setWhereBlock(StringUtil.linkString(hqlInfo.getWhereBlock()," and ", "(fdDefType not in('5','8','11','12') or fdDefType is null)"));
				}else {
					HQLHelper.by(request)
					.where("fdViewLocation").eq("1")
					.where("modelMain.fdId").eq(fdAppModelId)
					.buildHQLInfo(hqlInfo, SysModelingOperation.class);
					// Type 11 follows km/archives and type 12 follows kms/multidoc: neither module
					// hides both, one missing hides only its type, both present adds no filter.
					if(!ModuleDictUtil.isModuleExist("kms/multidoc") && !ModuleDictUtil.isModuleExist("km/archives")) {
						hqlInfo.setWhereBlock(StringUtil.linkString(hqlInfo.getWhereBlock()," and ", "(fdDefType not in('11','12') or fdDefType is null)"));
					}else if(!ModuleDictUtil.isModuleExist("km/archives")) {
						hqlInfo.setWhereBlock(StringUtil.linkString(hqlInfo.getWhereBlock()," and ", "(fdDefType not in('11') or fdDefType is null)"));
					}else if(!ModuleDictUtil.isModuleExist("kms/multidoc")) {
						hqlInfo.setWhereBlock(StringUtil.linkString(hqlInfo.getWhereBlock()," and ", "(fdDefType not in('12') or fdDefType is null)"));
					}
				}
				// When the payment utility class exists, scenario filtering depends on the model's
				// config; otherwise only scenario '0' or untyped operations are listed.
				if(ModelUtil.isExisted("com.selnotix.kmss.third.payment.util.ThirdPaymentPayUtil")) {
					// If no model matches fdAppModelId, the getter call below throws, is caught,
					// and the failure page is shown.
					ModelingAppModel modelingAppModel = (ModelingAppModel)getModelingAppModelServiceImp(request).findByPrimaryKey(fdAppModelId, null, true);
					if(StringUtil.isNotNull(modelingAppModel.getFdMechanismConfig())) {
						// The parsed config is exposed as request attribute "mechanism" for the
						// page.
						JSONObject json=JSONObject.fromObject(modelingAppModel.getFdMechanismConfig());
						request.setAttribute("mechanism", json);
						// Only a present payment key whose value is not the string "true"
						// restricts scenarios, e.g. {"payment":"false"} restricts while {} does
						// not.
						if(json.containsKey("payment") && (!"true".equals(json.get("payment")))) {
							hqlInfo.setWhereBlock(StringUtil.linkString(hqlInfo.getWhereBlock()," and ", "(fdOperationScenario = '0' or fdOperationScenario is null)"));
						}
					}
				}else {
					hqlInfo.setWhereBlock(StringUtil.linkString(hqlInfo.getWhereBlock()," and ", "(fdOperationScenario = '0' or fdOperationScenario is null)"));
				}
				
			}else {
				// With fdId, no location, model, type or scenario filters are added.
				HQLHelper.by(request)
				.buildHQLInfo(hqlInfo, SysModelingOperation.class);
			}
			Page page = getServiceImp(request).findPage(hqlInfo);
			request.setAttribute("queryPage", page);
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("selectOption", false,
				this.getClass());
		// Same failure handling as the list handler; success also forwards to "selectOperation".
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return mapping.findForward("failure");
		} else {
			return mapping.findForward("selectOperation");
		}
	}
	

}
