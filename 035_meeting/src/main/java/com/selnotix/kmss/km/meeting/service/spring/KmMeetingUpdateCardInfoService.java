/*
 * Answers a card-info data request for one meeting template. Given a modelId, it loads the
 * template and returns a one-element list. The list's map carries the template id, the caller's
 * modelName, the template name, a period string and a view link. Without a modelId it returns an
 * empty list.
 */
package com.selnotix.kmss.km.meeting.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.km.meeting.model.KmMeetingTemplate;
import com.selnotix.kmss.km.meeting.service.IKmMeetingTemplateService;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class KmMeetingUpdateCardInfoService implements IXMLDataBean {

    private IKmMeetingTemplateService kmMeetingTemplateService;

    public void setKmMeetingTemplateService(
            IKmMeetingTemplateService kmMeetingTemplateService) {
        this.kmMeetingTemplateService = kmMeetingTemplateService;
    }

    @Override
    public List getDataList(RequestContext xmlContext) throws Exception {
        String modelId = xmlContext.getParameter("modelId");
        String modelName = xmlContext.getParameter("modelName");
        List returnList = new ArrayList();
        String whereBlock = "";
        if (StringUtil.isNotNull(modelId)){
            KmMeetingTemplate kmMeetingTemplate = (KmMeetingTemplate)kmMeetingTemplateService.findByPrimaryKey(modelId);
            HashMap node = new HashMap();
            node.put("modelId",kmMeetingTemplate.getFdId());
            node.put("modelName",modelName);
            node.put("name",kmMeetingTemplate.getFdName());
            // serverKey holds the literal text null, not a null value.
            node.put("serverKey","null");
            node.put("plugin","meeting");//卡片图片 当前模块判断
            // Period is the period type and the hold time joined by a hyphen; for example, type 3
            // with hold time 1-15 gives 3-1-15.
            node.put("period",kmMeetingTemplate.getFdPeriodType() + "-" + kmMeetingTemplate.getFdHoldTime());
            node.put("isCard","true");
            // The ampersand is written as the escaped entity &amp; rather than a bare "&".
            node.put("uri","/km/meeting/km_meeting_template/kmMeetingTemplate.do?method=view&amp;fdId="+kmMeetingTemplate.getFdId());
            returnList.add(node);
            }
        return returnList;
    }
    
}
