/*
 * Builds the data for the knowledge statistics portlet. The content parameter names modules
 * separated by semicolons, and each recognized name adds one JSON object with its title, overall
 * total, monthly new count and landing URL. Counts come from the portlet service, which is asked
 * once with null for the total and once with 'month' for the monthly figure. The array goes to the
 * lui-source view, and any exception shows the failure page instead. The category, parent and
 * generic service hooks return null, while the portlet service is looked up on its own and cached.
 */
package com.selnotix.kmss.kms.common.actions;

import com.selnotix.kmss.common.actions.DataAction;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.kms.common.service.IKmsCommonPortletService;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 知识统计门户部件
 */
public class KmsCommonPortletAction extends DataAction {
	/**
	 * Cached portlet service, filled by getKmsCommonPortletServiceImp on first call.
	 */
	protected IKmsCommonPortletService kmsCommonPortletService;

	public ActionForward getKnowledgeStatistics(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		KmssMessages messages = new KmssMessages();
		try {
			JSONArray array = new JSONArray();
			String content = request.getParameter("content");
			// An empty or missing content leaves module null, which gives an empty array rather
			// than an error.
			String[] module = null;
			if(StringUtil.isNotNull(content)) {
				module = content.split(";");
			}
			UserUtil.getUser().getFdId();
			if (module != null && module.length > 0) {
				// Output order follows the content list, unrecognized names are skipped and a name
				// listed twice yields two objects, e.g. kem;foo;kem gives two kem entries.
				for (int i = 0; i < module.length; i++) {
					// Shared monthly caption; the attachment entry uses its own caption key
					// instead.
					String monthlyNewNumberTitle =  ResourceUtil
							.getString("kms-common:knowledgeStatistics.monthlyNewNumberTitle");
					if("knowledge_doc".equals(module[i])) {
					  //知识文档
					  JSONObject jObject = new JSONObject();
					  jObject.put("name", "knowledge_doc");
					  jObject.put("title",
					  ResourceUtil.getString("kms-common:knowledgeStatistics.knowledge.doc"));
					  jObject.put("monthlyNewNumberTitle",monthlyNewNumberTitle);
					  jObject.put("total",getKmsCommonPortletServiceImp(request).findKnowledgeDocTotal(null));
					  // Each recognized module costs two service calls, one for the total and one
					  // for the month.
					  jObject.put("monthlyNewNumber",getKmsCommonPortletServiceImp(request).findKnowledgeDocTotal("month"));
					  jObject.put("url","/kms/knowledge/");
					  array.add(jObject);
					  }else if("kmtopic".equals(module[i])) {
					  //知识专题
					  JSONObject jObject = new JSONObject();
					  jObject.put("name", "kmtopic");
					  jObject.put("title",
					  ResourceUtil.getString("kms-common:knowledgeStatistics.kmtopic"));
					  jObject.put("total",getKmsCommonPortletServiceImp(request).findKmtopicTotal(null));
					  jObject.put("monthlyNewNumberTitle",monthlyNewNumberTitle);
					  jObject.put("monthlyNewNumber",getKmsCommonPortletServiceImp(request).findKmtopicTotal("month"));
					  jObject.put("url","/kms/kmtopic/");
					 
					  array.add(jObject);
					  }else if("knowledge_att".equals(module[i])) {
					  //知识附件
					 	 JSONObject jObject = new JSONObject();
						  jObject.put("name", "knowledge_att");
						  jObject.put("title",
						  ResourceUtil.getString("kms-common:knowledgeStatistics.knowledge.att"));
						  jObject.put("total",getKmsCommonPortletServiceImp(request).findKnowledgeAttTotal(null));
						  jObject.put("monthlyNewNumberTitle",ResourceUtil.getString("kms-common:knowledgeStatistics.knowledge.att.monthlyNewNumberTitle"));
						  jObject.put("monthlyNewNumber",getKmsCommonPortletServiceImp(request).findKnowledgeAttTotal("month"));
						  // Attachments link to the knowledge page with the attmaintable toggle
						  // view.
						  jObject.put("url","/kms/knowledge/?toggleView=attmaintable");
						 
						  array.add(jObject);
					}else if("kmaps".equals(module[i])) {
					  //知识地图
					  JSONObject jObject = new JSONObject();
					  jObject.put("name", "kmaps");
					  jObject.put("title",
					  ResourceUtil.getString("kms-common:knowledgeStatistics.kmaps"));
					  jObject.put("total",getKmsCommonPortletServiceImp(request).findKmapsTotal(null));
					  jObject.put("monthlyNewNumberTitle",monthlyNewNumberTitle);
					  jObject.put("monthlyNewNumber",getKmsCommonPortletServiceImp(request).findKmapsTotal("month"));
					  jObject.put("url","/kms/kmaps/");
					  array.add(jObject);
					  }else if("kem".equals(module[i])) {
					  //专家库
					  JSONObject jObject = new JSONObject();
					  jObject.put("name", "kem");
					  jObject.put("title",
					  ResourceUtil.getString("kms-common:knowledgeStatistics.kem"));
					  jObject.put("total",getKmsCommonPortletServiceImp(request).findKemTotal(null));
					  jObject.put("monthlyNewNumberTitle",monthlyNewNumberTitle);
					  jObject.put("monthlyNewNumber",getKmsCommonPortletServiceImp(request).findKemTotal("month"));
					  jObject.put("url","/kms/kem/");
					  array.add(jObject); }
				}
			}
			// Set even when empty, so on success the view always receives an array.
			request.setAttribute("lui-source", array);
		} catch (Exception e) {
			// Errors are gathered into messages instead of thrown, so the request ends on the
			// failure page with one button.
			messages.addError(e);
		}
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return getActionForward("failure", mapping, form, request, response);
		}
		return getActionForward("lui-source", mapping, form, request, response);
	}

	protected String getParentProperty(){
		return null;
	}

	protected IBaseService getCategoryServiceImp(HttpServletRequest request) {
		return null;
	}

	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		return null;
	}
	protected IKmsCommonPortletService getKmsCommonPortletServiceImp(HttpServletRequest request) {
		// The bean is looked up through SpringBeanUtil directly rather than through the action's
		// getBean.
		if(kmsCommonPortletService==null){
			kmsCommonPortletService = (IKmsCommonPortletService)SpringBeanUtil.getBean("kmsCommonPortletService");
		}
		return kmsCommonPortletService;
	}
}
