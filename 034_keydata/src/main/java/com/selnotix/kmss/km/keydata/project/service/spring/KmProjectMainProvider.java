/*
 * Extends the key-data framework with project-specific behaviour: building the project tree,
 * giving the detail URL of a record, and listing fields for the detail view. getTreeDataList asks
 * getData for rows, where a null or empty parent gives root categories and a category node gives
 * its child categories followed by its projects; each row becomes a tree node. Both services are
 * injected through setters and must be set before any of these calls.
 */
package com.selnotix.kmss.km.keydata.project.service.spring;

import com.selnotix.kmss.km.keydata.base.interfaces.CommonKeyValuePair;
import com.selnotix.kmss.km.keydata.base.interfaces.IKmKeydataExtendProvider;
import com.selnotix.kmss.km.keydata.base.model.KeydataTreeNode;
import com.selnotix.kmss.km.keydata.base.model.KmKeydataBase;
import com.selnotix.kmss.km.keydata.project.model.KmProjectMain;
import com.selnotix.kmss.km.keydata.project.service.IKmProjectCategoryService;
import com.selnotix.kmss.km.keydata.project.service.IKmProjectMainService;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * 主数据个性化服务扩展实现类
 *
 */
public class KmProjectMainProvider extends IKmKeydataExtendProvider {

    private IKmProjectCategoryService kmProjectCategoryService;
    private IKmProjectMainService kmProjectMainService;

    // 转义HQL字符串常量中的单引号
    private static String escapeHql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    private List getData(String parentId, String type) throws Exception {
        String whereString = "";
        // With no parent the type argument is not read, and only top-level categories are
        // returned.
        if(StringUtil.isNull(parentId)) {
            whereString = "kmProjectCategory.hbmParent is null";
            // Each row is name, id and the constant tag 'template', the same tag getData checks
            // for below when deciding whether a node can be expanded.
            return kmProjectCategoryService.findValue("kmProjectCategory.fdName, kmProjectCategory.fdId,'template'",whereString,null);
        }
        if(type.equals("template")) {
            List retList = new ArrayList();
            // Child categories come first, then the projects filed directly under the category,
            // each tagged 'kmProjectMain'.
            retList.addAll(kmProjectCategoryService.findValue("kmProjectCategory.fdName, kmProjectCategory.fdId,'template'","kmProjectCategory.hbmParent.fdId = '"+escapeHql(parentId)+"'",null));
            retList.addAll(kmProjectMainService.findValue("kmProjectMain.fdName, kmProjectMain.fdId,'kmProjectMain'","kmProjectMain.kmProjectCategory.fdId = '"+escapeHql(parentId)+"'",null));
            return retList;
        } else {
            // A project node, whose tag is 'kmProjectMain', lands here and so has no children.
            return new ArrayList();
        }
    }

    public IKmProjectCategoryService getKmProjectCategoryService() {
        return kmProjectCategoryService;
    }

    public void setKmProjectCategoryService(IKmProjectCategoryService kmProjectCategoryService) {
        this.kmProjectCategoryService = kmProjectCategoryService;
    }

    public IKmProjectMainService getKmProjectMainService() {
        return kmProjectMainService;
    }

    public void setKmProjectMainService(IKmProjectMainService kmProjectMainService) {
        this.kmProjectMainService = kmProjectMainService;
    }

    /**
     * 定制树：获取数据
     */
    @Override
    public List<KeydataTreeNode> getTreeDataList(String parentId, String type) throws Exception {
        List<KeydataTreeNode> rtnList = new ArrayList<KeydataTreeNode>();

        List value = getData(parentId, type);
        for (int i = 0; i < value.size(); i++) {
            // Every row from getData holds three values in the order name, id, tag, and they are
            // passed to the node constructor in that order.
            Object[] info = (Object[]) value.get(i);
            KeydataTreeNode node = new KeydataTreeNode((String) info[0], (String) info[1], (String) info[2]);
            rtnList.add(node);
        }
        return rtnList;
    }

    /**
     * 重新定义URL
     */
    @Override
    public String getModelUrl(KmKeydataBase base) {
        // Passes the project model class name rather than the runtime class of base.
        return ModelUtil.getModelUrl(base, KmProjectMain.class.getName());
    }

    /**
     * 个性化字段
     */
    @Override
    public List<CommonKeyValuePair> getKeyValuePair4View(HttpServletRequest request, String keydataId) {
        List<CommonKeyValuePair> list = new ArrayList<CommonKeyValuePair>();
        try {
            // Any exception here, from the lookup or a later step, is printed, and the list
            // returned holds the pairs added up to that point.
            KmProjectMain model = (KmProjectMain) kmProjectMainService.findByPrimaryKey(keydataId);

            list.add(new CommonKeyValuePair(ResourceUtil.getString(request, "kmProjectMain.fdName", "km-keydata-project"), model.getFdName()));

            // A missing category or department shows as an empty string instead of failing the
            // whole view.
            String categoryName = "";
            if (model.getKmProjectCategory() != null) {
                categoryName = model.getKmProjectCategory().getFdName();
            }
            list.add(new CommonKeyValuePair(ResourceUtil.getString(request, "kmCustomerMain.fdCategoryName", "km-keydata-customer"), categoryName));

            list.add(new CommonKeyValuePair(ResourceUtil.getString(request, "kmProjectMain.fdCode", "km-keydata-project"), model.getFdCode()));

            String executiveDeptName = "";
            if (model.getFdExecutiveDept() != null) {
                executiveDeptName = model.getFdExecutiveDept().getFdName();
            }
            list.add(new CommonKeyValuePair(ResourceUtil.getString(request, "kmProjectMain.fdExecutiveDept", "km-keydata-project"), executiveDeptName));

            list.add(new CommonKeyValuePair(ResourceUtil.getString(request, "kmProjectMain.fdStatus", "km-keydata-project"), model.getFdStatus()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
}
