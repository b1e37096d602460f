/*
 * Lists a model's main categories as name and id pairs for a multi-select tree. Without a parent
 * id it returns the root categories. With a parent id, it loads that category and returns every
 * category of the model whose hierarchy id starts with the parent's, except the parent itself. All
 * descendants therefore come back in one flat list ordered by fdOrder.
 */
package com.selnotix.kmss.sys.category.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.KmssRuntimeException;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.category.model.SysCategoryMain;
import com.selnotix.kmss.sys.category.service.ISysCategoryMainService;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SysCategoryTreeMultiService implements IXMLDataBean {

    private ISysCategoryMainService sysCategoryMainService;

    @Override
    public List getDataList(RequestContext xmlContext) throws Exception {
        String categoryId = xmlContext.getParameter("categoryId");
        String modelName = xmlContext.getParameter("modelName");
        // Only null is rejected here; an empty string is not.
        if (modelName == null) {
            throw new KmssRuntimeException(
                    new KmssMessage("sys-category:error.noenoughparameter"));
        }
        HQLInfo hqlInfo = new HQLInfo();
        String whereString = "sysCategoryMain.fdModelName=:modelname";
        if (StringUtil.isNull(categoryId)) {
            whereString += " and sysCategoryMain.hbmParent is null";
        } else {
            SysCategoryMain sysCategoryMain = (SysCategoryMain) sysCategoryMainService
                    .findByPrimaryKey(categoryId);
            // For example, a parent with hierarchy id h1 gives the pattern h1%. That pattern also
            // matches the parent itself, which is why the fdId exclusion is needed.
            whereString += " and sysCategoryMain.fdHierarchyId like :fdHierarchyId"
                            + " and sysCategoryMain.fdId != :categoryId";
            hqlInfo.setParameter("fdHierarchyId",
                    sysCategoryMain.getFdHierarchyId() + "%");
            hqlInfo.setParameter("categoryId", categoryId);
        }
        List rtnList = new ArrayList();
        hqlInfo.setSelectBlock("sysCategoryMain.fdName, sysCategoryMain.fdId");
        hqlInfo.setWhereBlock(whereString);
        hqlInfo.setParameter("modelname", modelName);
        hqlInfo.setOrderBy("sysCategoryMain.fdOrder");
        List categoriesList = sysCategoryMainService.findValue(hqlInfo);
        for (int i = 0; i < categoriesList.size(); i++) {
            Object[] info = (Object[]) categoriesList.get(i);
            // Nodes use the keys name and id, unlike the text and value keys of the other tree
            // beans.
            HashMap node = new HashMap();
            node.put("name", info[0]);
            node.put("id", info[1]);
            rtnList.add(node);
        }
        return rtnList;
    }

    public void setSysCategoryMainService(
            ISysCategoryMainService sysCategoryMainService) {
        this.sysCategoryMainService = sysCategoryMainService;
    }

}
