/*
 * Supplies tree data for common form templates within one fdModelName and fdKey, and getDataList
 * answers three kinds of request. Type "search" returns id/name nodes whose names contain the
 * keyword. A request without fdId returns the top-level nodes, and a request with fdId returns one
 * map with that template's key, model name and designer HTML. Every query goes through the
 * injected ISysFormCommonTemplateService, which its setter must provide before any request
 * arrives.
 */
package com.selnotix.kmss.sys.xform.base.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.xform.base.model.SysFormCommonTemplate;
import com.selnotix.kmss.sys.xform.base.service.ISysFormCommonTemplateService;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SysFormCommonTemplateTreeService implements IXMLDataBean {

    private ISysFormCommonTemplateService sysFormCommonTemplateService;

    public void setSysFormCommonTemplateService(
            ISysFormCommonTemplateService sysFormCommonTemplateService) {
        this.sysFormCommonTemplateService = sysFormCommonTemplateService;
    }

    @Override
    public List getDataList(RequestContext requestInfo) throws Exception {
        String fdModelName = requestInfo
                .getParameter("fdModelName");
        String fdKey = requestInfo.getParameter("fdKey");
        String fdId = requestInfo.getParameter("fdId");
        String search = requestInfo.getParameter("type");
        List returnList = new ArrayList();
        // The type is compared without regard to case, so "Search" also takes this branch.
        if (StringUtil.isNotNull(search) && search.equalsIgnoreCase("search")) { // 搜索
            String keyword = requestInfo.getParameter("keyword");
            HQLInfo hqlInfo = new HQLInfo();
            hqlInfo.setWhereBlock("fdModelName=:fdModelName and "
                    + "fdKey=:fdKey and fdName like :keyword");
            hqlInfo.setParameter("fdModelName", fdModelName);
            hqlInfo.setParameter("fdKey", fdKey);
            // The keyword is wrapped in wildcards to match anywhere in fdName. A missing keyword
            // is concatenated as the text "null".
            hqlInfo.setParameter("keyword", "%" + keyword + "%");
            List list = sysFormCommonTemplateService.findList(hqlInfo);
            for (int i = 0; i < list.size(); i++) {
                SysFormCommonTemplate template = (SysFormCommonTemplate) list
                        .get(i);
                Map node = new HashMap();
                node.put("id", template.getFdId());
                node.put("name", template.getFdName());
                returnList.add(node);
            }
            return returnList;
        } else {
            // A null or empty fdId means the tree is asking for its root level.
            if (StringUtil.isNull(fdId)) { // 最上层节点
                HQLInfo hqlInfo = new HQLInfo();
                hqlInfo.setWhereBlock(
                        "fdModelName=:fdModelName and fdKey=:fdKey");
                hqlInfo.setParameter("fdModelName", fdModelName);
                hqlInfo.setParameter("fdKey", fdKey);
                List list = sysFormCommonTemplateService.findList(hqlInfo);
                for (int i = 0; i < list.size(); i++) {
                    SysFormCommonTemplate template = (SysFormCommonTemplate) list
                            .get(i);
                    Map node = new HashMap();
                    node.put("id", template.getFdId());
                    node.put("name", template.getFdName());
                    // Unlike search results, root nodes carry isAutoFetch "0".
                    node.put("isAutoFetch", "0");
                    returnList.add(node);
                }
                return returnList;
            } else { // 点击节点时，返回该模板的详细信息
                // The detail answer uses keys such as fdId and fdKey instead of the id/name keys
                // of the node maps, and it always holds exactly one map.
                SysFormCommonTemplate template = (SysFormCommonTemplate) sysFormCommonTemplateService
                        .findByPrimaryKey(fdId);
                Map node = new HashMap();
                node.put("fdId", template.getFdId());
                node.put("fdKey", template.getFdKey());
                node.put("fdModelName", template.getFdModelName());
                node.put("fdDesignerHtml", template.getFdDesignerHtml());
                returnList.add(node);
                return returnList;
            }
        }
    }

}
