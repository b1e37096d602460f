/*
 * Serves the admin web actions for data-center records: list queries, new and edit forms, a
 * password change, a duplicate-appkey check and a single-record lookup. Every action reaches
 * storage through the data-center service bean, which getServiceImp looks up once and keeps in a
 * field. Loading a record for editing adds "imissive" to its semicolon-separated rest models when
 * the service reports an imissive rest policy for it. The password change rewrites the data
 * center's encrypted password and, if one exists, the REST server policy stored under the same id.
 */
package com.selnotix.kmss.sys.unit.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.sys.restservice.server.model.SysRestserviceServerPolicy;
import com.selnotix.kmss.sys.restservice.server.service.ISysRestserviceServerPolicyService;
import com.selnotix.kmss.sys.restservice.server.util.SysRsUtil;
import com.selnotix.kmss.sys.unit.forms.SysUnitDataCenterForm;
import com.selnotix.kmss.sys.unit.model.SysUnitDataCenter;
import com.selnotix.kmss.sys.unit.service.ISysUnitDataCenterService;
import com.selnotix.kmss.sys.unit.util.AESUtils;
import com.selnotix.kmss.util.HQLHelper;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;
import com.selnotix.kmss.util.StringUtil;

import java.io.PrintWriter;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.commons.lang3.StringUtils;
import org.json.simple.JSONArray;

public class SysUnitDataCenterAction extends ExtendAction {
	private ISysUnitDataCenterService sysUnitDataCenterService;
	
	@Override
    public ISysUnitDataCenterService getServiceImp(
            HttpServletRequest request) {
		// The bean is looked up by name only on first use, and later calls return the cached
		// service.
		if (sysUnitDataCenterService == null) {
			sysUnitDataCenterService = (ISysUnitDataCenterService) getBean(
					"sysUnitDataCenterService");
		}
		return sysUnitDataCenterService;
	}

	@Override
    public void changeFindPageHQLInfo(HttpServletRequest request,
	        HQLInfo hqlInfo) throws Exception {
		// Request filter parameters become conditions on SysUnitDataCenter, and the current
		// order-by is then passed through getFindPageOrderBy to set the final ordering.
		HQLHelper.by(request).buildHQLInfo(hqlInfo,
				SysUnitDataCenter.class);
		hqlInfo.setOrderBy(
				getFindPageOrderBy(request, hqlInfo.getOrderBy()));
	}

	@Override
    public ActionForm createNewForm(ActionMapping mapping,
            ActionForm form,
            HttpServletRequest request,
            HttpServletResponse response) throws Exception {
		SysUnitDataCenterForm sysUnitDataCenterForm = (SysUnitDataCenterForm)super.createNewForm(mapping, form, request, response);
		// The service initialises settings on the fresh form, using the current request as
		// context.
		this.getServiceImp(request).initFormSetting(sysUnitDataCenterForm, new RequestContext(request));
		return sysUnitDataCenterForm;
	}

	@Override
	protected void loadActionForm(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		super.loadActionForm(mapping, form, request, response);
		SysUnitDataCenterForm sysUnitDataCenterForm = (SysUnitDataCenterForm) form;
		//判断是否有收文策略
		if(this.getServiceImp(request).checkHasImissiveRestPolicy(sysUnitDataCenterForm.getFdId())){
			String fdRestModels = sysUnitDataCenterForm.getFdRestModels();
			if (StringUtils.isBlank(fdRestModels)) {
				fdRestModels = "imissive";
			} else {
				int indexOf = fdRestModels.indexOf("imissive");
				if(indexOf==-1){
					fdRestModels += ";imissive";
				}
			}
			sysUnitDataCenterForm.setFdRestModels(fdRestModels);
		}
	}
	
public ActionForward editPassword(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		KmssMessages messages = new KmssMessages();;
		String oldPassword = request.getParameter("oldPassword");
		String newPassword = request.getParameter("newPassword");
		String fdId=request.getParameter("fdId");
		if(StringUtil.isNotNull(fdId)){
			request.setAttribute("fdId", fdId);
		}
		try {
			// If either password is missing, the page is being opened rather than submitted, so
			// the edit form is shown. A wrong old password also returns to the edit page, this
			// time with the alertPassword attribute set.
			if(oldPassword!=null&&newPassword!=null) {
				if(!editPassword(request,fdId,oldPassword,newPassword)){
					return mapping.findForward("editPassword");
				}		
			}else{
				return mapping.findForward("editPassword");
			}
			
		} catch (Exception e) {
			messages.addError(e);
		}
		
		// Only a thrown exception reaches this branch. It saves the messages with a return button
		// and forwards to failure.
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages).addButton(0)
					.save(request);
			return mapping.findForward("failure");
		}
		return mapping.findForward("success");
	}

/**
 * Returns true after rewriting the passwords and false when the old password does not match.
 * Throws when no data center has the given id. The REST policy is fetched with the same id, so the
 * two records share a primary key.
 */
private Boolean editPassword(HttpServletRequest request,String fdId,String oldPassword,String newPassword) throws Exception{
	Boolean isEdit=false;
	ISysRestserviceServerPolicyService service=(ISysRestserviceServerPolicyService) SpringBeanUtil.getBean("sysRestserviceServerPolicyService");;
		SysRestserviceServerPolicy sysRestserviceServerPolicy=(SysRestserviceServerPolicy) service.findByPrimaryKey(fdId,SysRestserviceServerPolicy.class,true);
		SysUnitDataCenter sysUnitDataCenter=(SysUnitDataCenter) this.getServiceImp(request).findByPrimaryKey(fdId);
		if (sysUnitDataCenter == null) {
			throw new Exception("数据中心不存在！");
		}
		// The stored password is produced by AESUtils.encrypt with the record's appkey (see the
		// update below), so encrypting the typed old password the same way lets the two
		// ciphertexts be compared directly.
		oldPassword=AESUtils.encrypt(oldPassword, sysUnitDataCenter.getFdAppkey());
		if (oldPassword.equals(sysUnitDataCenter.getFdPassword())) {	
			if (sysUnitDataCenter != null) {						
				sysUnitDataCenter.setFdPassword(AESUtils.encrypt(newPassword, sysUnitDataCenter.getFdAppkey()));
				this.getServiceImp(request).update(sysUnitDataCenter);
			}
			if (sysRestserviceServerPolicy != null) {
				sysRestserviceServerPolicy.setFdPassword(SysRsUtil.encryptPwd(newPassword));
				service.update(sysRestserviceServerPolicy);
			}
			isEdit=true;
		}else{
			request.setAttribute("alertPassword", "原密码输入错误，请重新输入！");
			isEdit=false;
		}
		return isEdit;
}

/**
	 * 根据Appkey校验该Appkey对于的数据中心是否已经存在
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	public void checkOnly(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// Writes {"isExistence":"true"} when another usable data center already has this appkey,
		// and "false" otherwise, directly to the response with no forward. A blank centerCode
		// skips the query and answers "false".
		String repeat = "false";
		JSONObject result = new JSONObject();
		String centerCode = request.getParameter("centerCode");
		String fdDataCenterId = request.getParameter("fdDataCenterId");
		if (StringUtil.isNotNull(centerCode)) {
			HQLInfo hql = new HQLInfo();
			String whereBlock = "sysUnitDataCenter.fdAppkey =:fdAppkey and sysUnitDataCenter.fdIsAvailable != :fdIsAvailable";
			hql.setParameter("fdAppkey", centerCode);
			// Records whose fdIsAvailable is false do not count as duplicates.
			hql.setParameter("fdIsAvailable", false);
			if (StringUtil.isNotNull(fdDataCenterId)) {
				// When an existing record is edited, its own id is excluded so it does not match
				// itself.
				whereBlock += " and sysUnitDataCenter.fdId<>:fdDataCenterId";
				hql.setParameter("fdDataCenterId", fdDataCenterId);
			}
			hql.setWhereBlock(whereBlock);
			List list = this.getServiceImp(request).findList(hql);
			if (list.size() > 0) {
				repeat = "true";
			}
		}
		result.put("isExistence", repeat);
		response.setContentType("text/html;charset=utf-8");
		PrintWriter writer = response.getWriter();
		writer.write(result.toString());
		writer.flush();
		writer.close();
	}
	
	/**
	 * 根据Id获取数据中心
	 */
	public ActionForward getCenters(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		JSONArray result = new JSONArray();
		String fdId = request.getParameter("fdId");
		KmssMessages messages = new KmssMessages();
		try {
			// Writes a JSON array holding one {fdId, label} entry for the found center, or an
			// empty array when none matches. On any exception it sets status 500 instead. It
			// returns null because the response is written here.
			SysUnitDataCenter center = (SysUnitDataCenter) this.getServiceImp(request).findByPrimaryKey(fdId);
			if (center != null) {
				JSONObject selfObj = new JSONObject();
				selfObj.put("fdId", center.getFdId());
				selfObj.put("label", center.getFdName());
				result.add(selfObj);
			}
			response.setContentType("text/json; charset=UTF-8");
			response.setHeader("Pragma", "No-Cache");
			response.getWriter().write(result.toJSONString());
		} catch (Exception e) {
			messages.addError(e);
			e.printStackTrace();
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
		return null;
	}
}
