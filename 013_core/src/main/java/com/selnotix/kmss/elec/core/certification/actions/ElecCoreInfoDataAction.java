/*
 * Web action for certificate records with two handlers. fdCaInfo reads paging and filter
 * parameters, builds an HQL where block with named parameters, fetches one page through the
 * certification management service, and forwards to a list view or a failure page. validtaCertPwd
 * loads a certificate by id, encrypts the submitted password and writes a JSON result saying
 * whether it equals the stored one.
 */
package com.selnotix.kmss.elec.core.certification.actions;

import com.selnotix.kmss.common.actions.BaseAction;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.elec.core.ElecPlugin;
import com.selnotix.kmss.elec.core.certification.ICertificationManagementService;
import com.selnotix.kmss.elec.core.certification.ICertificationModel;
import com.selnotix.kmss.sys.config.model.SysConfigParameters;
import com.selnotix.kmss.sys.profile.password.util.PasswordConfusionUtil;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;
import com.sunbor.web.tag.Page;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

public class ElecCoreInfoDataAction extends BaseAction {
	
	ICertificationManagementService certificationManagementService;

	@Override
	public IBaseService getServiceImp(HttpServletRequest request) {
		if (certificationManagementService == null) {
			// Fetched from ElecPlugin on first use and kept in the field for later calls.
			certificationManagementService = ElecPlugin.getCertificationManagementService();
		}
		return certificationManagementService;
	}
	
	public ActionForward fdCaInfo(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception  {
		TimeCounter.logCurrentTime("fdCaInfo", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			String s_pageno = request.getParameter("pageno");
			String s_rowsize = request.getParameter("rowsize");
			String keyWord= request.getParameter("q._keyword");
			String fdRange= request.getParameter("fdRange");
			String fdCertType= request.getParameter("fdCertType");
			String  fdCertStatus = request.getParameter("fdCertStatus");
			String  fdOrgCode = request.getParameter("fdOrgCode");
			

			// Page 0 and the system row size are the defaults when a parameter is absent or empty;
			// a non-numeric value makes parseInt throw, which the catch below turns into the
			// failure page.
			int pageno = 0;
			int rowsize = SysConfigParameters.getRowSize();
			if (s_pageno != null && s_pageno.length() > 0) {
				pageno = Integer.parseInt(s_pageno);
			}
			if (s_rowsize != null && s_rowsize.length() > 0) {
				rowsize = Integer.parseInt(s_rowsize);
			}
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setPageNo(pageno);
			hqlInfo.setRowSize(rowsize);
			
			// The keyword is wrapped in % for a substring match, so "abc" becomes "%abc%" and the
			// block starts as "(elecCaInfo.fdName like :fdName)".
			if(StringUtil.isNotNull(keyWord)){
				String where = "";
				where+="(elecCaInfo.fdName like :fdName";
				hqlInfo.setParameter("fdName", "%"+keyWord+"%");
				where+=")";
				hqlInfo.setWhereBlock(where);
			};
			String oldW = hqlInfo.getWhereBlock();
			
			if(StringUtil.isNotNull(fdRange)){
				// Each filter reads the current block, treats null as empty, and passes
				// StringUtil.linkString a separator that is empty when nothing is there yet and "
				// and " otherwise, so conditions are only joined when an earlier one exists.
				oldW = (hqlInfo.getWhereBlock()!=null)?hqlInfo.getWhereBlock():"";
				hqlInfo.setWhereBlock(StringUtil.linkString( oldW,StringUtil.isNull(oldW)?"":" and ", "elecCaInfo.fdRange=:fdRange" ));
				hqlInfo.setParameter("fdRange",fdRange);
			}
			if(StringUtil.isNotNull(fdCertType)){
				oldW = (hqlInfo.getWhereBlock()!=null)?hqlInfo.getWhereBlock():"";
				hqlInfo.setWhereBlock(StringUtil.linkString( oldW,StringUtil.isNull(oldW)?"":" and ", "elecCaInfo.fdCertType=:fdCertType" ));
				hqlInfo.setParameter("fdCertType",fdCertType);
			}
			if(StringUtil.isNotNull(fdCertStatus)){
				oldW = (hqlInfo.getWhereBlock()!=null)?hqlInfo.getWhereBlock():"";
				hqlInfo.setWhereBlock(StringUtil.linkString( oldW,StringUtil.isNull(oldW)?"":" and ", "elecCaInfo.fdCertStatus=:fdCertStatus" ));
				hqlInfo.setParameter("fdCertStatus",fdCertStatus);
			}

			if(StringUtil.isNotNull(fdOrgCode)){
				oldW = (hqlInfo.getWhereBlock()!=null)?hqlInfo.getWhereBlock():"";
				hqlInfo.setWhereBlock(StringUtil.linkString( oldW,StringUtil.isNull(oldW)?"":" and ", "elecCaInfo.fdOrgCode=:fdOrgCode" ));
				hqlInfo.setParameter("fdOrgCode",fdOrgCode);
			}
			// Any failure in the query lands in the catch, so the page attribute is only set on
			// success.
			Page page = getServiceImp(request).findPage(hqlInfo);
			request.setAttribute("queryPage", page);

		} catch (Exception e) {
			// Every exception, including number parsing errors, is collected rather than rethrown,
			// so control always reaches the forward choice below.
			messages.addError(e);
		}
		// The end time is logged on both the success and the failure path.
		TimeCounter.logCurrentTime("fdCaInfo", false, getClass());
		if (messages.hasError()) {
			// On error the messages are saved to the request with a single button before
			// forwarding to failure.
			KmssReturnPage.getInstance(request).addMessages(messages)
			.addButton(0).save(request);
			return mapping.findForward("failure");
		}
		return mapping.findForward("fdCaInfo");
	}
	
	/**
	 * Writes its JSON answer straight to the response and returns no forward; unlike fdCaInfo,
	 * exceptions here are not caught and propagate to the caller.
	 */
	public void validtaCertPwd(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception  {
		TimeCounter.logCurrentTime("validtaCertPwd", true, getClass());
		  JSONObject result = new JSONObject();
		  // Starts false and turns true only when both parameters are present, the certificate
		  // exists, and the encrypted password matches.
		  result.put("result", false);
		  String pwd = request.getParameter(	"pwd");
		  String fdCertId = request.getParameter(	"fdCertId");
		  if(StringUtil.isNotNull(fdCertId)&&StringUtil.isNotNull(pwd)) {
			  ICertificationModel elecCaInfo = (ICertificationModel) getServiceImp(request).findByPrimaryKey(fdCertId);
			  if(elecCaInfo!=null) {
				  // The comparison is between encrypted forms, so it can only match if the stored
				  // password was encrypted the same way.
				  String encrypt = PasswordConfusionUtil.encrypt(pwd,"AES"); 
				  if(encrypt.equals(elecCaInfo.getFdCertPassword())) {
					  result.put("result", true);
				  }
			  }
		  }
		  // Encoding is set before getWriter is called, since the servlet API ignores it once the
		  // writer has been obtained.
		  response.setCharacterEncoding("UTF-8");
		  response.setContentType("application/json");
		  response.getWriter().println(result);
		  TimeCounter.logCurrentTime("validtaCertPwd", false, getClass());
	}

}
