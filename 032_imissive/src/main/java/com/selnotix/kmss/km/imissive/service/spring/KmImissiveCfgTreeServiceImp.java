/*
 * Supplies list data for an XML data request. It reads the fdSendId, type and fdReceiveId
 * parameters and passes them unchanged to the template config service's findCfgByType, whose list
 * it returns as is.
 */
package com.selnotix.kmss.km.imissive.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.km.imissive.service.IKmImissiveReceiveMainService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveSendMainService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveTemplateCfgService;

import java.util.ArrayList;
import java.util.List;

/**
 * 套红配置业务接口实现
 */
public class KmImissiveCfgTreeServiceImp implements IXMLDataBean {
	private IKmImissiveSendMainService kmImissiveSendMainService;

	private IKmImissiveReceiveMainService kmImissiveReceiveMainService;

	private IKmImissiveTemplateCfgService kmImissiveTemplateCfgService;

	public void setKmImissiveSendMainService(IKmImissiveSendMainService kmImissiveSendMainService) {
		this.kmImissiveSendMainService = kmImissiveSendMainService;
	}

	public void setKmImissiveReceiveMainService(IKmImissiveReceiveMainService kmImissiveReceiveMainService) {
		this.kmImissiveReceiveMainService = kmImissiveReceiveMainService;
	}

	public void setKmImissiveTemplateCfgService(IKmImissiveTemplateCfgService kmImissiveTemplateCfgService) {
		this.kmImissiveTemplateCfgService = kmImissiveTemplateCfgService;
	}

	@Override
	public List getDataList(RequestContext xmlContext) throws Exception {
		List rtnList = new ArrayList();
		// Parameters are not checked or defaulted; whatever getParameter returns for a missing
		// one, including null, goes straight to findCfgByType.
		String fdSendId = xmlContext.getParameter("fdSendId");
		String type = xmlContext.getParameter("type");
		String fdReceiveId = xmlContext.getParameter("fdReceiveId");
		rtnList = kmImissiveTemplateCfgService.findCfgByType(type, fdSendId, fdReceiveId);
		return rtnList;
	}
}
