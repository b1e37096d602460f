/*
 * Serves the person-role records through ExtendAction and adds one POST endpoint, checkPerson,
 * which reports whether any chosen person already belongs to a role. It splits a
 * semicolon-separated id list and runs one native SQL query per id against
 * kms_integral_person_role_per, optionally excluding the role being edited. It writes a JSON
 * answer straight to the response. checkPerson reaches the Hibernate session through
 * getServiceImp, the same cached service the base class uses.
 */
package com.selnotix.kmss.kms.integral.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.exception.UnexpectedRequestException;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.kms.integral.service.IKmsIntegralPersonRoleService;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.StringUtil;

import java.io.PrintWriter;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;
import org.hibernate.Query;

/**
 * 
 * @描述 设置评价人的Service的具体的OA业务逻辑功能Action类
 */
public class KmsIntegralPersonRoleAction extends ExtendAction {

	protected IKmsIntegralPersonRoleService kmsIntegralPersonRoleService;

	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		if (kmsIntegralPersonRoleService == null) {
			// Fetched only while the field is null; later requests reuse it.
			kmsIntegralPersonRoleService = (IKmsIntegralPersonRoleService) getBean("kmsIntegralPersonRoleService");
		}
		return kmsIntegralPersonRoleService;
	}
	/**
	 * 校验所选人是否隶属于其他评价人员
	 */
	public ActionForward checkPerson(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		TimeCounter.logCurrentTime("Action-save", true, getClass());
		KmssMessages messages = new KmssMessages();
		try {
			// Any method other than POST throws here, so the catch records the error and the
			// request ends on the "edit" forward instead of getting JSON.
			if (!request.getMethod().equals("POST")) {
				throw new UnexpectedRequestException();
			}
			String personIds = request.getParameter("personIds");
			
			PrintWriter out = response.getWriter();// 1、使用response对象的getWriter()获取输出流
	        JSONObject json = new JSONObject();
	        // Stays "false" unless some person id has a matching row, including when personIds is
	        // empty.
	        String flag = "false" ;
	        response.setContentType("application/jsonp"); // 2、通过response对象的setContentType()方法设置文件的保存格式
	        response.setCharacterEncoding("utf-8");//设置编码格式

	        JSONArray jSONArray = new JSONArray();
			JSONObject showObject = new JSONObject();
			if(StringUtil.isNotNull(personIds)){
				String fdId = request.getParameter("fdId");
				// For example "a;b" gives ["a","b"]; "a;;b" gives ["a","","b"], so the empty id is
				// queried too.
				String[] personIdsarr = personIds.split(";");
				String sql = "select * from kms_integral_person_role_per where fd_person_id=:personIds";
				if(StringUtil.isNotNull(fdId)){
					// With fdId set, rows of that role are skipped, so a role being edited does
					// not count its own members as conflicts.
					sql += " and fd_person_role_id!=:fdId";
				}
				for(String personId:personIdsarr){	
					// Each id is bound as a parameter on a fresh query rather than joined into the
					// SQL text.
					Query query = getServiceImp(request).getBaseDao().getHibernateSession().createSQLQuery(sql).setString("personIds",personId);
					if(StringUtil.isNotNull(fdId)){
						query.setString("fdId", fdId);
					}
					List list = query.list();
					if(!list.isEmpty()){
						if(list.size()>0){
							flag = "true";
							// One match decides the answer, so the loop stops at the first id that
							// has a row.
							break;
						}
					}
				}
			}
			
			showObject.accumulate("flag", flag);
			jSONArray.add(showObject);
			// The body takes the form {"json":[{"flag":"true"}]} or the same with "false".
			json.accumulate("json", jSONArray);
			
			out.println(json.toString());//3、使用PrintWriter流向客户端输出数据
			
			// No forward follows; the JSON written above is the whole response.
			return null;
		} catch (Exception e) {
			messages.addError(e);
		}
		// Reached only after the try block threw, since the normal path has already returned.
		TimeCounter.logCurrentTime("Action-save", false, getClass());
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.save(request);
			return getActionForward("edit", mapping, form, request, response);
		} else {
			KmssReturnPage.getInstance(request).addMessages(messages).addButton(
					0).save(request);
			return getActionForward("success", mapping, form, request, response);
		}
	}
	
	
}
