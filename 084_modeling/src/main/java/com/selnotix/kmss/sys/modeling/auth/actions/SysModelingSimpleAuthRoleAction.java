/*
 * Serves the web pages that manage modeling authorization roles. It builds the role list query,
 * prepares one role or a batch of roles for the edit views, and saves role assignments through an
 * AJAX call that writes JSON back. The list query limits roles by type and application model, and
 * hides operations by definition type when the archive or multidoc modules are absent. load reads
 * members and extension JSON from the role's first inherited role, and sets request flags that
 * switch parts of the view on or off. ajaxSave passes the request values to the service's
 * saveRoleAuth with a flag chosen by oprLogic.
 */
package com.selnotix.kmss.sys.modeling.auth.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.module.core.register.loader.ModuleDictUtil;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.sys.modeling.auth.model.SysModelingAuthRole;
import com.selnotix.kmss.sys.modeling.auth.service.ISysModelingAuthRoleService;
import com.selnotix.kmss.sys.modeling.base.service.IModelingAppModelService;
import com.selnotix.kmss.sys.xform.base.model.SysFormTemplate;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.CriteriaUtil;
import com.selnotix.kmss.util.CriteriaValue;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 权限角色管理扩展Action
 */
public class SysModelingSimpleAuthRoleAction extends ExtendAction {

	/**
	 * Stays null until the first getServiceImp call looks it up, and is then reused by later calls
	 * on this instance.
	 */
	protected ISysModelingAuthRoleService sysAuthRoleService;

	protected IModelingAppModelService modelingAppModelService;

	@Override
	protected ISysModelingAuthRoleService getServiceImp(HttpServletRequest request) {
		if (sysAuthRoleService == null) {
			sysAuthRoleService = (ISysModelingAuthRoleService) getBean(
					"sysModelingAuthRoleService");
		}
		return sysAuthRoleService;
	}

	protected IModelingAppModelService getModelingAppModelService() {
		if (modelingAppModelService == null) {
			// Looked up through SpringBeanUtil rather than the inherited getBean, and cached so
			// later calls skip the lookup.
			modelingAppModelService = (IModelingAppModelService) SpringBeanUtil
					.getBean("modelingAppModelService");
		}
		return modelingAppModelService;
	}

	@Override
	protected void changeFindPageHQLInfo(HttpServletRequest request,
			HQLInfo hqlInfo) throws Exception {
		super.changeFindPageHQLInfo(request, hqlInfo);
		StringBuffer whereBf = new StringBuffer();
		// Starting with 1=1 lets every later clause begin with " and", whichever branches run.
		whereBf.append("1=1");

		String type = request.getParameter("type");
		// An explicit type is bound as a named parameter; without one, only roles of type '0' or
		// '1' are listed.
		if (StringUtil.isNotNull(type)) {
			whereBf.append(" and sysModelingAuthRole.fdType = :type");
			hqlInfo.setParameter("type", type);
		} else {
			whereBf.append(
					" and (sysModelingAuthRole.fdType = '0' or sysModelingAuthRole.fdType = '1')");
		}

		String appId = request.getParameter("fdAppModelId");
		if (StringUtil.isNotNull(appId)) {
			whereBf.append(
					" and sysModelingAuthRole.fdModelingAppModel.fdId = :appId");
			hqlInfo.setParameter("appId", appId);
		} else {
			// With no application model id, the always-false 1!=1 makes the page empty, so roles
			// are never listed across every application at once.
			whereBf.append(" and 1!=1");
		}

		// 当 kms/multidoc 或 km/archives 不存在时，不显示对应的操作
		if (!ModuleDictUtil.isModuleExist("kms/multidoc")
				&& !ModuleDictUtil.isModuleExist("km/archives")) {
			// Both modules missing hides definition types 11 and 12; the "is null" alternative
			// keeps roles whose operation has no definition type. For example, with archives
			// missing and multidoc present, the second branch runs and hides only 11.
			whereBf.append(" and (sysModelingAuthRole.fdModelingOperation"
					+ ".fdDefType not in('11','12') "
					+ "or sysModelingAuthRole.fdModelingOperation.fdDefType "
					+ "is null) ");
		} else if (!ModuleDictUtil.isModuleExist("km/archives")) {
			whereBf.append(" and (sysModelingAuthRole.fdModelingOperation"
					+ ".fdDefType not in('11') "
					+ "or sysModelingAuthRole.fdModelingOperation.fdDefType "
					+ "is null) ");
		} else if (!ModuleDictUtil.isModuleExist("kms/multidoc")) {
			whereBf.append(" and (sysModelingAuthRole.fdModelingOperation"
					+ ".fdDefType not in('12') "
					+ "or sysModelingAuthRole.fdModelingOperation.fdDefType "
					+ "is null) ");
		}
		hqlInfo.setWhereBlock(whereBf.toString());
		hqlInfo.setDistinctType(1);
		// The default order of type ascending then id ascending applies only when no order came
		// with the request.
		if (StringUtil.isNull(hqlInfo.getOrderBy())) {
			hqlInfo.setOrderBy(
					"sysModelingAuthRole.fdType asc,sysModelingAuthRole.fdId asc");
		}
		// Runs after the fixed where block is set, adding criteria taken from the request through
		// CriteriaValue to the same query.
		CriteriaUtil.buildHql(new CriteriaValue(request), hqlInfo,
				SysModelingAuthRole.class);
	}

	public ActionForward load(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-load", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			String fdRoleId = request.getParameter("fdRoleId");
			// A missing or unknown fdRoleId makes a dereference below throw; the catch records it
			// and the request goes to the failure forward.
			SysModelingAuthRole role = (SysModelingAuthRole) getServiceImp(
					request).findByPrimaryKey(fdRoleId);
			SysFormTemplate xform = getModelingAppModelService()
					.getFormByModelId(role.getFdModelingAppModel().getFdId());
			// xformId is set only when the role's application model has a form template.
			if (xform != null) {
				request.setAttribute("xformId", xform.getFdId());
			}
			JSONArray ja = new JSONArray();
			// Members and extension JSON come from the first inherited role, not from the role
			// itself.
			if (!role.getFdRolesInh().isEmpty()) {
				SysModelingAuthRole one = role
						.getFdRolesInh().get(0);
				if (!one.getAuthUra().isEmpty()) {
					// joinProperty returns ids and names as two ";"-joined strings. For example,
					// members A/Alice and B/Bob give "A;B" and "Alice;Bob", and the loop pairs
					// them by index into [{"id":"A","name":"Alice"},{"id":"B","name":"Bob"}].
					String[] idsAndNames = ArrayUtil.joinProperty(
							one.getAuthUra(),
							"orgElement.fdId:orgElement.fdName", ";");
					request.setAttribute("orgElementIds", idsAndNames[0]);
					request.setAttribute("orgElementNames", idsAndNames[1]);

					String[] ids = idsAndNames[0].split(";");
					String[] names = idsAndNames[1].split(";");
					for (int i = 0; i < ids.length; i++) {
						JSONObject jo = new JSONObject();
						jo.accumulate("id", ids[i]);
						jo.accumulate("name", names[i]);
						ja.add(jo);
					}
				}
				if (StringUtil.isNotNull(one.getFdExtendJson()))
					request.setAttribute("fdExtendJson",
							JSONObject.fromObject(one.getFdExtendJson()));
			}
			// The flags below are set only for roles with an operation. In view location "1"
			// extension business shows unless the definition type is 14; otherwise it shows only
			// for editor, reader or delete aliases.
			if (role.getFdModelingOperation() != null) {
				if ("1".equals(
						role.getFdModelingOperation().getFdViewLocation())) {
					request.setAttribute("showExtBiz", "true");
					// 定义类型为14时不显示扩展业务
					if ("14".equals(
							role.getFdModelingOperation().getFdDefType())) {
						request.setAttribute("showExtBiz", "false");
					}
					// 编辑与阅读权限显示业务用户类型
					if (StringUtil.isNotNull(role.getFdAlias()) && (role
							.getFdAlias().indexOf("ROLE_SYS_MODELING_EDITOR") != -1
							|| role.getFdAlias()
									.indexOf("ROLE_SYS_MODELING_READER") != -1)) {
						request.setAttribute("showVocationalUserType", "true");
					}

				} else {
					if (StringUtil.isNotNull(role.getFdAlias())) {
						if (role.getFdAlias()
								.indexOf("ROLE_SYS_MODELING_EDITOR") != -1
								|| role.getFdAlias()
										.indexOf("ROLE_SYS_MODELING_READER") != -1
								|| role.getFdAlias().indexOf(
										"ROLE_SYS_MODELING_DELETE") != -1) {
							request.setAttribute("showExtBiz", "true");
						}
						// 编辑与阅读权限显示业务用户类型
						if (role.getFdAlias()
								.indexOf("ROLE_SYS_MODELING_EDITOR") != -1
								|| role.getFdAlias()
										.indexOf("ROLE_SYS_MODELING_READER") != -1) {
							request.setAttribute("showVocationalUserType",
									"true");
						}
					}
				}
			}
			// showValues is always set, and is "[]" when there is no inherited role or it has no
			// members.
			request.setAttribute("showValues", ja.toString());
			request.setAttribute("role", role);
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-load", false, getClass());
		// Errors are saved into the return page with one button before forwarding to "failure".
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request,
					response);
		}
		return getActionForward("load", mapping, form, request, response);
	}

	public ActionForward loadBatch(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		TimeCounter.logCurrentTime("Action-loadBatch", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			// fdRoleId holds several ids separated by ";".
			String fdRoleIds = request.getParameter("fdRoleId");
			List roles = getServiceImp(request)
					.findByPrimaryKeys(fdRoleIds.split(";"));
			StringBuffer sbName = new StringBuffer();
			// Names are joined with ";" in the order the service returns the roles; for example,
			// two roles named Edit and Read give "Edit;Read".
			for (int i = 0; i < roles.size(); i++) {
				SysModelingAuthRole role = (SysModelingAuthRole) roles.get(i);
				if (i > 0) {
					sbName.append(";");
				}
				sbName.append(role.getFdOprName());
			}
			// The ids are echoed exactly as received, not rebuilt from the loaded roles.
			request.setAttribute("ids", fdRoleIds);
			request.setAttribute("names", sbName.toString());
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-loadBatch", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request,
					response);
		}
		return getActionForward("loadBatch", mapping, form, request, response);
	}

	/**
	 * 异步保存结果数据
	 */
	public ActionForward ajaxSave(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject json = new JSONObject();
		try {
			String fdOrgElementIds = request.getParameter("fdOrgElementIds");
			String fdRoleId = request.getParameter("fdRoleId");
			String fdExtendJson = request.getParameter("fdExtendJson");
			String oprLogic = request.getParameter("oprLogic");
			// "0" passes true and "1" passes false to saveRoleAuth; any other value leaves json
			// empty, so "{}" is written.
			if ("0".equals(oprLogic)) {
				json = getServiceImp(request).saveRoleAuth(fdRoleId,
						fdOrgElementIds, fdExtendJson, true);
			} else if ("1".equals(oprLogic)) {
				json = getServiceImp(request).saveRoleAuth(fdRoleId,
						fdOrgElementIds, fdExtendJson, false);
			}
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			// errcode 1 marks failure for the caller, and the message joins a localized prefix
			// with the exception text.
			json.put("errcode", 1);
			json.put("errmsg",
					ResourceUtil.getString(
							"sys-modeling-auth:sysModelingAuth.saveRoleAuth.errMsg.error")
							+ ex.getMessage());
		}
		response.setContentType("application/jsonp");
		response.setCharacterEncoding("utf-8");
		response.getWriter().write(json.toString());
		// Returning null means no forward follows, because the JSON has already been written to
		// the response.
		return null;

	}

}
