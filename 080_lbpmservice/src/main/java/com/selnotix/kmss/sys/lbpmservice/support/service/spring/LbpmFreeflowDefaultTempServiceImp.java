/*
 * Builds the list of the current user's own non-default saved free-flow templates that apply to a
 * running process, for an XML data-bean request. getDataList reads fdProcessId and loads the
 * process instance through the engine's execute service. It takes the template id and version from
 * the instance's definition and queries this service's own model for matching rows, optionally
 * filtered by a name keyword. Each row becomes a map of fdId, fdName and fdContent, and a missing
 * process id, instance or definition gives an empty list.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcessDefinition;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessDefinitionInfo;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessExecuteService;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessInstanceInfo;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmFreeflowDefaultTempService;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.sunbor.web.tag.Page;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LbpmFreeflowDefaultTempServiceImp extends ExtendDataServiceImp implements
        ILbpmFreeflowDefaultTempService, IXMLDataBean {
    @Override
    public List getDataList(RequestContext requestContext) throws Exception {
        // The list starts empty and is returned unchanged whenever a lookup step below finds
        // nothing, so callers get an empty list rather than null.
        List<Map<String,Object>> rtnList = new ArrayList<>();
        // 获取流程id
        String fdProcessId = requestContext.getParameter("fdProcessId");
        if(StringUtil.isNotNull(fdProcessId)){
            ProcessExecuteService processExecuteService = (ProcessExecuteService)SpringBeanUtil.getBean("lbpmProcessExecuteService");
            ProcessInstanceInfo info = processExecuteService.load(fdProcessId);
            if(info!=null) {
                ProcessDefinitionInfo processDefinitionInfo = info.getProcessDefinitionInfo();
                LbpmProcessDefinition definitionEntity = processDefinitionInfo.getDefinitionEntity();
                if(definitionEntity!=null) {
                    String fdTemplateId = definitionEntity.getFdTemplateId();
                    Long fdVersion = definitionEntity.getFdVersion();
                    //不显示默认流程
                    HQLInfo hqlInfo = new HQLInfo();
                    // Selecting three fields makes each page row an Object[] whose slots 0, 1 and
                    // 2 hold fdId, fdName and fdContent, which the loop below relies on.
                    hqlInfo.setSelectBlock("fdId,fdName,fdContent");
                    hqlInfo.setOrderBy("fdId desc");
                    // Only the first page of 15 rows is read, newest fdId first, so matches beyond
                    // 15 are not returned.
                    hqlInfo.setRowSize(15);
                    hqlInfo.setPageNo(1);
                    String whereBlock = "fdTemplateId = :fdTemplateId and docCreator.fdId = :docCreatorId and fdVersion = :fdVersion and fdIsDefault = :fdIsDefault";
                    String keyword = requestContext.getParameter("keyword");
                    if(StringUtil.isNotNull(keyword)){
                        // The keyword is wrapped in % on both sides for a substring match: for
                        // keyword "sale" the bound value is "%sale%".
                        whereBlock = whereBlock + " and fdName like :fdName";
                        hqlInfo.setParameter("fdName", "%" + keyword + "%");
                    }
                    hqlInfo.setWhereBlock(whereBlock);
                    hqlInfo.setParameter("fdTemplateId", fdTemplateId);
                    // Limits results to templates created by the user of the current request.
                    hqlInfo.setParameter("docCreatorId", UserUtil.getUser().getFdId());
                    hqlInfo.setParameter("fdVersion", fdVersion);
                    hqlInfo.setParameter("fdIsDefault", false);
                    Page page = findPage(hqlInfo);
                    page.getList().forEach((Object temp) -> {
                        Object[] o = (Object[]) temp;
                        Map<String, Object> map = new HashMap<>();
                        map.put("fdId", o[0]);
                        map.put("fdName",o[1]);
                        map.put("fdContent",o[2]);
                        rtnList.add(map);
                    });
                }


            }
        }
        return rtnList;
    }
}
