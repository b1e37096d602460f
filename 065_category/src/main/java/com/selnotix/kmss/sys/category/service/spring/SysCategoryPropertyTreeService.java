/*
 * Serves one level of a property category tree, optionally mixed with templates. getDataList lists
 * the property categories under the given parent, or the root ones when there is no parent, and
 * filters them with a tree auth check. In plain mode, visible nodes carry a beanName that reloads
 * this bean for their children; in template mode they carry a link instead. In template mode with
 * a parent id, it also looks up the model's category manager in the system configs. It then
 * appends the data list that manager's service bean returns for the same parent.
 */
package com.selnotix.kmss.sys.category.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.KmssRuntimeException;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.category.service.ISysCategoryPropertyService;
import com.selnotix.kmss.sys.category.service.SysCatetoryTreeAuthCheck;
import com.selnotix.kmss.sys.config.design.SysCfgCategoryMng;
import com.selnotix.kmss.sys.config.design.SysConfigs;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class SysCategoryPropertyTreeService implements IXMLDataBean,
        ApplicationContextAware {

    private ISysCategoryPropertyService sysCategoryPropertyService;

    ApplicationContext applicationContext;

    @Override
    public void setApplicationContext(ApplicationContext applicationContext)
            throws BeansException {
        this.applicationContext = applicationContext;
    }

    @Override
    public List<Map<String, Object>> getDataList(RequestContext xmlContext)
            throws Exception {
        // 父节点id
        String categoryId = xmlContext
                .getParameter("categoryId");
        // 是否访问模板节点
        String isGetTemplate = xmlContext
                .getParameter("getTemplate");
        // 权限控制属性
        SysCatetoryTreeAuthCheck sysCatetoryTreeAuthCheck = new SysCatetoryTreeAuthCheck(
                xmlContext.getParameter("authType"));
        String modelName = xmlContext.getParameter("modelName");
        String href = xmlContext.getParameter("href");

        sysCatetoryTreeAuthCheck
                .setFilterUrl("sys_category_property/sysCategoryProperty.do");
        // A missing getTemplate parameter means plain mode, so only the value 0 is tested below.
        // Any other value, such as 1, selects template mode.
        if (StringUtil.isNull(isGetTemplate)) {
            isGetTemplate = "0";
        }

        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setSelectBlock("sysCategoryProperty.fdName, sysCategoryProperty.fdId");
        hqlInfo.setOrderBy("sysCategoryProperty.fdOrder");
        if (StringUtil.isNull(categoryId)) {
            hqlInfo.setWhereBlock("sysCategoryProperty.hbmParent is null");
        } else {
            hqlInfo.setWhereBlock("sysCategoryProperty.hbmParent.fdId=:categoryId");
            hqlInfo.setParameter("categoryId", categoryId);
        }
        List<?> categoriesList = sysCategoryPropertyService
                .findValue(hqlInfo);
        List<Map<String, Object>> rtnList = new ArrayList<>();
        for (int i = 0; i < categoriesList.size(); i++) {
            Object[] info = (Object[]) categoriesList.get(i);
            sysCatetoryTreeAuthCheck.checkAuth(info[1].toString());
            if (sysCatetoryTreeAuthCheck.isShowInfo()) {
                Map<String, Object> node = new HashMap<String, Object>();
                node.put("text", info[0]);
                // Nodes expand into children only in plain mode and only when the auth check
                // allows the value. Otherwise, including plain mode without showValue, they become
                // link leaves with no checkbox.
                if ("0".equals(isGetTemplate)
                        && sysCatetoryTreeAuthCheck.isShowValue()) {
                    // For example, model m and id abc give
                    // sysCategoryPropertyTreeService&authType=00&modelName=m&getTemplate=0&categoryId=abc.
                    // The modelName part is left out when the model name is empty.
                    node.put("beanName",
                            "sysCategoryPropertyTreeService&authType=00"
                                    + (StringUtil.isNotNull(modelName)
                                            ? "&modelName=" + modelName
                                            : "")
                                    + "&getTemplate=" + isGetTemplate
                                    + "&categoryId=" + info[1]);
                } else {
                    String herfStr = href;
                    if (StringUtil.isNotNull(herfStr)) {
                        // The !{value} placeholder takes the node id. If the text contains
                        // nodeType, its !{nodeType} placeholder is filled; otherwise
                        // &nodeType=propertyNode is appended. For example, view.do?id=!{value}
                        // becomes view.do?id=abc&nodeType=propertyNode.
                        herfStr = herfStr.replace("!{value}",
                                info[1].toString());
                        if (herfStr.indexOf("nodeType") >= 0) {
                            herfStr = herfStr.replace("!{nodeType}",
                                    "propertyNode");
                        } else {
                            herfStr += "&nodeType=propertyNode";
                        }
                    }
                    node.put("isShowCheckBox", "0");
                    node.put("href", herfStr);
                    node.put("nodeType", "CATEGORY");
                }
                node.put("value", info[1]);
                rtnList.add(node);
            }
        }
        // Templates are added only for a concrete parent in template mode. That case needs
        // modelName, and without it the request fails with the not-enough-parameters message.
        if (!"0".equals(isGetTemplate) && StringUtil.isNotNull(categoryId)) {
            if (StringUtil.isNull(modelName)) {
                throw new KmssRuntimeException(new KmssMessage(
                        "sys-category:error.noenoughparameter"));
            }
            SysConfigs cateConfig = SysConfigs.getInstance();
            // A model with no configured category manager gets no template nodes, and no error is
            // raised.
            if (cateConfig.getCategoryMngs().containsKey(modelName)) {
                SysCfgCategoryMng category = (SysCfgCategoryMng) cateConfig
                        .getCategoryMngs().get(modelName);
                String serviceName = category.getServiceName();
                IXMLDataBean baseService = (IXMLDataBean) applicationContext
                        .getBean(serviceName);
                RequestContext rContext = new RequestContext();
                rContext.setParameter("modelName", modelName);
                rContext.setParameter("categoryId", categoryId);
                rContext.setParameter("getType", "property");
                // The manager's bean receives the same model and parent, getType property and the
                // auth check type as checkAuth. Its nodes are appended after the category nodes.
                rContext.setParameter("checkAuth",
                        sysCatetoryTreeAuthCheck.getCheckType());
                List templateList = baseService.getDataList(rContext);
                rtnList.addAll(templateList);
            }
        }
        return rtnList;
    }

    public void setSysCategoryPropertyService(
            ISysCategoryPropertyService sysCategoryPropertyService) {
        this.sysCategoryPropertyService = sysCategoryPropertyService;
    }

}
