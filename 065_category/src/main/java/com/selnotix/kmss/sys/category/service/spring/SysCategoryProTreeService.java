/*
 * Serves one level of the property category tree as XML data nodes. getDataList selects the name
 * and id of the property categories under the requested parent, or the root ones when no parent id
 * is given, ordered by fdOrder. Each id goes through a tree auth check built from the authType
 * parameter. Every visible node becomes a map whose beanName loads that node's children from this
 * same bean.
 */
package com.selnotix.kmss.sys.category.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.category.service.ISysCategoryPropertyService;
import com.selnotix.kmss.sys.category.service.SysCatetoryTreeAuthCheck;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class SysCategoryProTreeService implements IXMLDataBean,
        ApplicationContextAware {

    private ISysCategoryPropertyService sysCategoryPropertyService;

    ApplicationContext applicationContext;

    @Override
    public void setApplicationContext(ApplicationContext applicationContext)
            throws BeansException {
        this.applicationContext = applicationContext;
    }

    @Override
    public List getDataList(RequestContext xmlContext) throws Exception {
        // 父节点id
        String categoryId = xmlContext.getParameter("categoryId");
        // 参数：权限控制属性
        SysCatetoryTreeAuthCheck sysCatetoryTreeAuthCheck = new SysCatetoryTreeAuthCheck(
                xmlContext.getParameter("authType"));
        String modelName = xmlContext.getParameter("modelName");

        sysCatetoryTreeAuthCheck
                .setFilterUrl("sys_category_property/sysCategoryProperty.do");
        HQLInfo hqlInfo = new HQLInfo();
        String whereString = null;
        if (StringUtil.isNull(categoryId)) {
            whereString = "sysCategoryProperty.hbmParent is null";
        } else {
            whereString = "sysCategoryProperty.hbmParent.fdId=:hbmParentFdId";
            hqlInfo.setParameter("hbmParentFdId", categoryId);
        }
        List rtnList = new ArrayList();
        // This select block makes findValue return Object[] rows, with the name at index 0 and the
        // id at index 1, which is how the loop reads them.
        hqlInfo.setSelectBlock("sysCategoryProperty.fdName, sysCategoryProperty.fdId");
        hqlInfo.setWhereBlock(whereString);
        hqlInfo.setOrderBy("sysCategoryProperty.fdOrder");
        List categoriesList = sysCategoryPropertyService.findValue(hqlInfo);
        for (int i = 0; i < categoriesList.size(); i++) {
            Object[] info = (Object[]) categoriesList.get(i);
            // One check object is reused for all rows, so isShowInfo reflects only the id just
            // checked and must be read right after checkAuth.
            sysCatetoryTreeAuthCheck.checkAuth(info[1].toString());
            if (sysCatetoryTreeAuthCheck.isShowInfo()) {
                HashMap node = new HashMap();
                node.put("text", info[0]);
                // Child requests always pass authType 00, whatever the incoming value was. For
                // example, id abc gives sysCategoryProTreeService&authType=00&categoryId=abc.
                node.put(
                        "beanName",
                        "sysCategoryProTreeService&authType=00"
                                + "&categoryId=" + info[1]);
                node.put("value", info[1]);
                rtnList.add(node);
            }
        }
        return rtnList;
    }

    public void setSysCategoryPropertyService(
            ISysCategoryPropertyService sysCategoryPropertyService) {
        this.sysCategoryPropertyService = sysCategoryPropertyService;
    }

}
