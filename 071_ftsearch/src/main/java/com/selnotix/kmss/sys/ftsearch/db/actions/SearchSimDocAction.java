/*
 * Looks up documents similar to a given one and passes them to the "simdoc" view under the
 * "simDoc" request attribute. The request supplies fdId, modelName, an optional attachmentId and a
 * size limit. When the id or the model name is missing, an empty list is shown and the similarity
 * service is not called.
 */
package com.selnotix.kmss.sys.ftsearch.db.actions;

import com.selnotix.kmss.common.actions.BaseAction;
import com.selnotix.kmss.sys.ftsearch.interfaces.ISimDoc;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.math.NumberUtils;

/**
 * 
 * 获得相关文档
 * 
 */
public class SearchSimDocAction extends BaseAction {
	private ISimDoc simDoc = null;

	/**
	 * Shares its name with the action method below; the two are told apart by their parameter
	 * lists.
	 */
	public ISimDoc getSimDoc() {
		if (simDoc == null) {
			simDoc = (ISimDoc) SpringBeanUtil.getBean("simDoc");
		}
		return simDoc;
	}

	public ActionForward getSimDoc(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String id = request.getParameter("fdId");
		String modelName = request.getParameter("modelName");
		String attachmentId = request.getParameter("attachmentId");
		String topSizeStr = request.getParameter("size");
		// Defaults to 10 when size is missing or not an integer: "abc" gives 10 and "5" gives 5.
		int topSize = NumberUtils.toInt(topSizeStr, 10);
		List<Map<String, Object>> result;
		if(StringUtil.isNull(id) || StringUtil.isNull(modelName)) {
			result = new ArrayList<Map<String, Object>>();			
		} else {
			result = getSimDoc().getSimilarDocuments(id, modelName, attachmentId, topSize);
		}
		request.setAttribute("simDoc", result);
		return mapping.findForward("simdoc");
	}

}
