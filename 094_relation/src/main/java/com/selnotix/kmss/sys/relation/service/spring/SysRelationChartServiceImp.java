/*
 * Answers a data-bean request with at most one map that describes the form template or extension
 * file behind a record. getDataList reads fdId and fdModelName and loads the record through the
 * main relation service. A form-template model gives type "template" with an empty fileName, and
 * an extend-data model gives type "file" with its extend file path. If no record is found and the
 * "pro" parameter is set, form templates are searched by fdModelId instead. Both services must be
 * injected through their setters before getDataList is called.
 */
package com.selnotix.kmss.sys.relation.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataModel;
import com.selnotix.kmss.sys.relation.service.ISysRelationMainService;
import com.selnotix.kmss.sys.xform.base.model.SysFormTemplate;
import com.selnotix.kmss.sys.xform.base.service.ISysFormTemplateService;
import com.selnotix.kmss.sys.xform.interfaces.ISysFormTemplateModel;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SysRelationChartServiceImp implements IXMLDataBean {


	private ISysRelationMainService sysRelationMainService = null;


	public void setSysRelationMainService(ISysRelationMainService sysRelationMainService) {
		this.sysRelationMainService = sysRelationMainService;
	}
	
	private ISysFormTemplateService sysFormTemplateService = null;
	
	public void setSysFormTemplateService(ISysFormTemplateService sysFormTemplateService) {
		this.sysFormTemplateService = sysFormTemplateService;
	}


	@Override
    public List getDataList(RequestContext request) throws Exception {
		// Returned even when nothing matches, so callers get an empty list, never null.
		List<Map<String, Object>> rtn = new ArrayList<Map<String, Object>>();
		String fdId = request.getParameter("fdId");
		String fdModelName = request.getParameter("fdModelName");
		String pro = request.getParameter("pro");
		if (StringUtil.isNotNull(fdId)
				&& StringUtil.isNotNull(fdModelName)) {
			IBaseModel model = sysRelationMainService.findByPrimaryKey(fdId,
					fdModelName, true);
			if (model != null) {
				// The template check runs first, so a model that implements both interfaces is
				// reported as "template".
				if (model instanceof ISysFormTemplateModel) {
					Map<String, Object> obj = new HashMap<String, Object>(4);
					obj.put("fileName", "");
					obj.put("id", model.getFdId());
					obj.put("type", "template");
					rtn.add(obj);
				} else if (model instanceof IExtendDataModel) {
					Map<String, Object> obj = new HashMap<String, Object>(4);
					obj.put("fileName", ((IExtendDataModel) model).getExtendFilePath());
					obj.put("id", model.getFdId());
					obj.put("type", "file");
					rtn.add(obj);
				}
			}
			else if(StringUtil.isNotNull(pro)){
				// 转义单引号，避免拼接查询条件时被注入
				List<SysFormTemplate> templates = sysFormTemplateService.findList("fdModelId='"+fdId.replace("'", "''")+"'", null);
				// When several templates share the same fdModelId, only the first one returned is
				// used.
				if(templates.size()>0){
					Map<String, Object> obj = new HashMap<String, Object>(4);
					obj.put("fileName", templates.get(0).getFdFormFileName());
					obj.put("id", templates.get(0).getFdId());
					obj.put("type", "template");
					rtn.add(obj);
				}
			}
		}

		return rtn;
	}
	


}
