/*
 * Builds the supplier branch of the keydata tree and a supplier's detail view. getTreeDataList
 * asks getData for rows of name, id and a type marker. getData queries categories through the
 * category service and suppliers through the supplier service. Each row becomes a KeydataTreeNode.
 * getKeyValuePair4View loads one supplier and returns labeled values. Both services must be
 * injected before these calls.
 */
package com.selnotix.kmss.km.keydata.supplier.service.spring;

import com.selnotix.kmss.km.keydata.base.interfaces.CommonKeyValuePair;
import com.selnotix.kmss.km.keydata.base.interfaces.IKmKeydataExtendProvider;
import com.selnotix.kmss.km.keydata.base.model.KeydataTreeNode;
import com.selnotix.kmss.km.keydata.base.model.KmKeydataBase;
import com.selnotix.kmss.km.keydata.supplier.model.KmSupplierMain;
import com.selnotix.kmss.km.keydata.supplier.service.IKmSupplierCategoryService;
import com.selnotix.kmss.km.keydata.supplier.service.IKmSupplierMainService;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class KmSupplierMainProvider extends IKmKeydataExtendProvider {

	private IKmSupplierCategoryService kmSupplierCategoryService;
	
	private IKmSupplierMainService kmSupplierMainService;

	// 转义HQL字符串常量中的单引号
	private static String escapeHql(String value) {
		// The value is spliced into a quoted HQL literal, so O'Neil becomes O''Neil; null stays
		// null.
		return value == null ? null : value.replace("'", "''");
	}

	private List getData(String parentId, String type) throws Exception {
		String whereString = "";
		// Returns three-column rows: name, id and type marker. With no parent id, the root level
		// is the categories with no parent, and type is not read.
		if (StringUtil.isNull(parentId)) {
			whereString = "kmSupplierCategory.hbmParent is null";
			return kmSupplierCategoryService.findValue(
					"kmSupplierCategory.fdName, kmSupplierCategory.fdId,'template'",
					whereString, null);
		} else {
			// Only a category node ('template') has children. Its sub-categories come first, then
			// the suppliers filed directly under it, so categories are listed before suppliers.
			if (type.equals("template")) {
				List retList = new ArrayList();
				retList.addAll(kmSupplierCategoryService
						.findValue(
								"kmSupplierCategory.fdName, kmSupplierCategory.fdId,'template'",
								"kmSupplierCategory.hbmParent.fdId = '"
										+ escapeHql(parentId) + "'", null));
				// Supplier rows get an empty marker, which makes them leaves.
				retList.addAll(kmSupplierMainService
						.findValue(
								"kmSupplierMain.fdName, kmSupplierMain.fdId,''",
								"kmSupplierMain.kmSupplierCategory.fdId = '"
										+ escapeHql(parentId) + "'", null));
				return retList;
			} else {
				// Any other type, such as a supplier's empty marker, has no children.
				return new ArrayList();
			}
		}

	}


	public IKmSupplierCategoryService getKmSupplierCategoryService() {
		return kmSupplierCategoryService;
	}

	public void setKmSupplierCategoryService(
			IKmSupplierCategoryService kmSupplierCategoryService) {
		this.kmSupplierCategoryService = kmSupplierCategoryService;
	}

	public IKmSupplierMainService getKmSupplierMainService() {
		return kmSupplierMainService;
	}

	public void setKmSupplierMainService(
			IKmSupplierMainService kmSupplierMainService) {
		this.kmSupplierMainService = kmSupplierMainService;
	}

	/**
	 * Each row is read as an Object array whose three entries, in select order, become the node's
	 * name, id and type; no rows gives an empty list.
	 */
	@Override
    public List<KeydataTreeNode> getTreeDataList(String parentId, String type) throws Exception {
        List<KeydataTreeNode> rtnList = new ArrayList<KeydataTreeNode>();
        List value = getData(parentId, type);
        for (int i = 0; i< value.size(); i++) {
            Object[] info = (Object[])value.get(i);
            KeydataTreeNode node = new KeydataTreeNode(
                    (String)info[0], (String)info[1], (String)info[2]);
            rtnList.add(node);
        }
        return rtnList;
    }

    @Override
    public String getModelUrl(KmKeydataBase base) {
        return ModelUtil.getModelUrl(base, KmSupplierMain.class.getName());
    }

    /**
     * Returns pairs in a fixed order: name, category, code, legal representative, contact person
     * and phone. Each label is looked up through ResourceUtil with the request and a bundle name.
     */
    @Override
    public List<CommonKeyValuePair> getKeyValuePair4View(HttpServletRequest request, String keydataId) {
        List<CommonKeyValuePair> list = new ArrayList<CommonKeyValuePair>();
        try {
            KmSupplierMain model = (KmSupplierMain) kmSupplierMainService.findByPrimaryKey(keydataId);
            list.add(new CommonKeyValuePair(ResourceUtil.getString(request, 
                    "kmSupplierMain.fdName", "km-keydata-supplier"), model.getFdName()));
            // A supplier with no category shows an empty string as its category name.
            String categoryName = "";
            if (model.getKmSupplierCategory() != null) {
                categoryName = model.getKmSupplierCategory().getFdName();
            } 
            list.add(new CommonKeyValuePair(ResourceUtil.getString(request, 
                    "kmCustomerMain.fdCategoryName", "km-keydata-customer"), categoryName));
            list.add(new CommonKeyValuePair(ResourceUtil.getString(request, 
                    "kmSupplierMain.fdCode", "km-keydata-supplier"), model.getFdCode()));
            list.add(new CommonKeyValuePair(ResourceUtil.getString(request, 
                    "kmSupplierMain.fdLegal", "km-keydata-supplier"), model.getFdLegal()));
            list.add(new CommonKeyValuePair(ResourceUtil.getString(request, 
                    "kmSupplierMain.fdContactPerson", "km-keydata-supplier"), model.getFdContactPerson()));
            list.add(new CommonKeyValuePair(ResourceUtil.getString(request, 
                    "kmSupplierMain.fdPhone", "km-keydata-supplier"), model.getFdPhone()));
        } catch (Exception e) {
            // A failure is printed and swallowed, so the caller gets the pairs added before it.
            e.printStackTrace();
        }
        return list;
    }
}
