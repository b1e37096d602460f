/*
 * Lists the low-code applications that have mobile configuration records, restricted to
 * applications that are both valid and published. Each record becomes a dialog entry whose id is
 * the application's index page URL and whose name is the application name with a fixed suffix. The
 * mobile service is looked up from Spring on every call instead of being injected.
 */
package com.selnotix.kmss.sys.modeling.base.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.modeling.base.mobile.model.ModelingAppMobile;
import com.selnotix.kmss.sys.modeling.base.mobile.service.IModelingAppMobileService;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ModelingAppModelSelectDialog implements IXMLDataBean {
    /**
     * Example: id "a1" becomes "sys/modeling/main/index.jsp?fdAppId=a1".
     */
    private String getUrlPrefixById(String id){
        return "sys/modeling/main/index.jsp?fdAppId="+id;
    }

    @Override
    public List getDataList(RequestContext requestInfo) throws Exception {
        IModelingAppMobileService modelingAppMobileService = (IModelingAppMobileService) SpringBeanUtil.getBean("modelingAppMobileService");
        List rtnVal = new ArrayList();
        HQLInfo hqlInfo = new HQLInfo();
        requestInfo.getParameter("fdAppId");
        // Both flags are checked through the mobile record's application association, so the
        // filter applies to the application, not to the mobile record.
        hqlInfo.setWhereBlock("modelingAppMobile.fdApplication.fdValid=1 and modelingAppMobile.fdApplication.fdPublish=1");
        List<ModelingAppMobile> modelList = (List<ModelingAppMobile>)modelingAppMobileService.findList(hqlInfo);
        if (!ArrayUtil.isEmpty(modelList)) {
            // One node is added per mobile record, so an application with several mobile records
            // appears more than once.
            for(ModelingAppMobile model: modelList){
                Map node = new HashMap();
                node.put("id", getUrlPrefixById(model.getFdApplication().getFdId()));
                node.put("name", model.getFdApplication().getFdName() + "(低代码平台)");
                rtnVal.add(node);
            }
            return rtnVal;
        }
        return rtnVal;
    }
}
