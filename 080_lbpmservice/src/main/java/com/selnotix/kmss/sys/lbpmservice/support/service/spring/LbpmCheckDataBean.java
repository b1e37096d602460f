/*
 * Checks a chosen handler list for the JSON request op "checkRepeatPersonInPost". It splits the
 * semicolon-separated handlerIds, separates persons from posts, and reports posts with no persons
 * as well as posts containing people who were also picked individually. errcode "" means nothing
 * to report, "0" means warnings in errmsg, and "1" means an exception whose message is in errmsg.
 * processServiceManager must be set through its setter before any request.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.ProcessServiceManager;
import com.selnotix.kmss.sys.lbpm.engine.service.IJSONDataBean;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPost;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSON;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LbpmCheckDataBean implements IJSONDataBean {

	private static final Logger logger = LoggerFactory.getLogger(LbpmCheckDataBean.class);


	private ProcessServiceManager processServiceManager;

	public void setProcessServiceManager(ProcessServiceManager processServiceManager) {
		this.processServiceManager = processServiceManager;
	}

	@Override
	public JSON getDataJSON(RequestContext requestInfo) throws Exception {

		JSONObject json = new JSONObject();

		String op = requestInfo.getParameter("op");

		// Any other op value gets an empty JSON object.
		if ("checkRepeatPersonInPost".equals(op)) {
			return checkRepeatPersonInPost(requestInfo);
		}
		return json;

	}

	private JSON checkRepeatPersonInPost(RequestContext requestInfo) {
		JSONObject json = new JSONObject();
		try {

			String handlerIds = requestInfo.getParameter("handlerIds");
			// No handler ids means nothing to check, so errcode is "".
			if (StringUtil.isNull(handlerIds)) {
				json.accumulate("errcode", "");
				return json;
			}
			List<SysOrgElement> handlers = this.processServiceManager.getOrgParseService().findByPrimaryKeys(handlerIds.split(";"));
			List<SysOrgElement> persons = new ArrayList<SysOrgElement>();
			List<SysOrgElement> posts = new ArrayList<SysOrgElement>();
			// 组织类型：8 为人员，4 为岗位
			for (SysOrgElement handler : handlers) {
				if (8 == handler.getFdOrgType().intValue()) {
					persons.add(handler);
				} else if (4 == handler.getFdOrgType().intValue()) {
					posts.add(handler);
				}
			}
			// Without posts there is no overlap or empty post to report.
			if (posts.isEmpty()) {
				json.accumulate("errcode", "");
				return json;
			}
			StringBuffer sb = new StringBuffer();
			StringBuffer sb1 = new StringBuffer();
			Map<String, List> pps = new HashMap<String, List>();
			for (SysOrgElement post : posts) {
				// format turns the generic element into a SysOrgPost so its member persons can be
				// read.
				SysOrgPost pt = (SysOrgPost)this.processServiceManager.getOrgParseService().format(post);
				if (pt.getFdPersons().isEmpty()) {
					if (sb1.length() > 0) {
						sb1.append("\n");
					}
					sb1.append("岗位'" + post.getFdName() + "'中没有设置人员！");
				} else {
					pps.put(pt.getFdId(), pt.getFdPersons());
					StringBuffer sub = new StringBuffer();
					for (int i = 0; i < pt.getFdPersons().size(); i++) {
						SysOrgElement person = (SysOrgElement) pt.getFdPersons().get(i);
						// Example: post P holds persons A and B, and handlers are A;P. A is then
						// listed under P as a duplicate, because it would also receive a task
						// through P.
						if (persons.contains(person)) {
							if (sub.length() > 0) {
								sub.append(",");
							}
							sub.append("'" + person.getFdName() + "'");
						}
					}
					if (sub.length() > 0) {
						if (sb.length() > 0) {
							sb.append("\n");
						}
						sb.append("岗位'" + post.getFdName() + "'中包含有所选择的人员：" + sub);
					}
				}
			}
			if (sb.length() > 0 || sb1.length() > 0) {
				// oprType only chooses the operation word in the message: additionSign and
				// handler_assign have their own words, and anything else uses the communicate
				// wording.
				String type = requestInfo.getParameter("oprType");
				String t = "沟通";
				if ("additionSign".equals(type)) {
					t = "补签";
				} else if ("handler_assign".equals(type)) {
					t = "加签";
				}
				json.accumulate("errcode", "0");
				StringBuffer sbf = new StringBuffer();
				// The duplicate-person section comes first and the empty-post section second,
				// separated by a newline when both exist.
				if (sb.length() > 0) {
					sbf.append("系统检测到" + t + "对象存在重复人员：");
					sbf.append("\n");
					sbf.append(sb);
					sbf.append("\n");
					sbf.append("如果不去重可能会收到重复待办！");
				}
				if (sb1.length() > 0) {
					if (sbf.length() > 0) {
						sbf.append("\n");
					}
					sbf.append("系统检测到" + t + "对象存在空岗位：");
					sbf.append("\n");
					sbf.append(sb1);
					sbf.append("\n");
					sbf.append("如果不去空岗位，流程将会没有处理人，流程会现异常！");
				}
				json.accumulate("errmsg", sbf.toString());
			} else {
				json.accumulate("errcode", "");
			}
		} catch (Exception ex) {
			// Any exception during lookup or formatting is turned into errcode "1" with the
			// exception message, not thrown to the caller.
			json.accumulate("errcode", "1");
			json.accumulate("errmsg", ex.getMessage());
		}
		return json;
	}
}
