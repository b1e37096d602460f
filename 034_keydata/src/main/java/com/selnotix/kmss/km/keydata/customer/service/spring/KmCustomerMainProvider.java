/*
 * Plugs customer records into the shared keydata extension mechanism. It builds a view link for a
 * record, a list of labelled values for display, and, in getData, rows for a category tree whose
 * nodes are categories and the customers under them. Both injected services must be set before
 * use, since every query goes through them.
 */
package com.selnotix.kmss.km.keydata.customer.service.spring;

import com.selnotix.kmss.km.keydata.base.interfaces.CommonKeyValuePair;
import com.selnotix.kmss.km.keydata.base.interfaces.IKmKeydataExtendProvider;
import com.selnotix.kmss.km.keydata.base.model.KmKeydataBase;
import com.selnotix.kmss.km.keydata.customer.model.KmCustomerMain;
import com.selnotix.kmss.km.keydata.customer.service.IKmCustomerCategoryService;
import com.selnotix.kmss.km.keydata.customer.service.IKmCustomerMainService;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class KmCustomerMainProvider extends IKmKeydataExtendProvider {

	private IKmCustomerCategoryService kmCustomerCategoryService;

	private IKmCustomerMainService kmCustomerMainService;
	
	/**
	 * With no parentId, returns the top-level categories as rows of name, ID and the tag template.
	 * Given a parentId and the type template, returns that category's child categories followed by
	 * the customers filed directly in it, which are tagged kmCustomerMain. Any other type yields
	 * an empty list, so customer nodes have no children.
	 */
	private List getData(String parentId, String type) throws Exception {
		String whereString = "";
		if (StringUtil.isNull(parentId)) {
			whereString = "kmCustomerCategory.hbmParent is null";
			return kmCustomerCategoryService.findValue(
					"kmCustomerCategory.fdName, kmCustomerCategory.fdId,'" + "template" + "'", whereString, null);
		} else {
			if (type.equals("template")) {				
				List<Object[]>	retList = new ArrayList<Object[]>();							
				retList.addAll(kmCustomerCategoryService.findValue(
						"kmCustomerCategory.fdName, kmCustomerCategory.fdId,'"
								+ "template" + "'",
								"kmCustomerCategory.hbmParent.fdId = '"
										+ escapeHql(parentId) + "'", null));
				retList.addAll(kmCustomerMainService.findValue(
						"kmCustomerMain.fdName, kmCustomerMain.fdId,'"
								+ "kmCustomerMain" + "'",
								"kmCustomerMain.kmCustomerCategory.fdId = '"
										+ escapeHql(parentId) + "'", null));
				return retList;
			} else {
				return new ArrayList();
			}
		}

	}	

	// 转义HQL字符串字面量中的单引号
	private static String escapeHql(String value) {
		// Doubles each single quote so the value stays inside the quoted HQL literal: O'Neil
		// becomes O''Neil. Null passes through unchanged.
		return value == null ? null : value.replace("'", "''");
	}

	public IKmCustomerCategoryService getKmCustomerCategoryService() {
		return kmCustomerCategoryService;
	}

	public void setKmCustomerCategoryService(IKmCustomerCategoryService kmCustomerCategoryService) {
		this.kmCustomerCategoryService = kmCustomerCategoryService;
	}
	
	public IKmCustomerMainService getKmCustomerMainService() {
		return kmCustomerMainService;
	}

	public void setKmCustomerMainService(IKmCustomerMainService kmCustomerMainService) {
		this.kmCustomerMainService = kmCustomerMainService;
	}

	@Override
	public String getModelUrl(KmKeydataBase model) {
		
		// Builds the link from the model and the customer class name.
		return ModelUtil.getModelUrl(model,KmCustomerMain.class.getName());
	}

	/**
	 * Looks up the customer by ID and returns localized label and value pairs for name, category,
	 * code and phone, in that order. Any exception is printed and the pairs added so far are
	 * returned, so the list can be partial or empty.
	 */
	@Override
	public List<CommonKeyValuePair> getKeyValuePair4View(HttpServletRequest request, String keydataId) {
		List<CommonKeyValuePair> list = new ArrayList<CommonKeyValuePair>();
		try {
			KmCustomerMain model = (KmCustomerMain)kmCustomerMainService.findByPrimaryKey(keydataId);
			list.add(new CommonKeyValuePair(ResourceUtil.getString(request, "kmCustomerMain.fdName", "km-keydata-customer"),model.getFdName()));
			
			// Uses an empty string rather than null when the customer has no category.
			String categoryName = "";
			if (model.getKmCustomerCategory() != null) {
				categoryName = model.getKmCustomerCategory().getFdName();
			}
			list.add(new CommonKeyValuePair(ResourceUtil.getString(request, "kmCustomerMain.fdCategoryName", "km-keydata-customer"),categoryName));
			
			list.add(new CommonKeyValuePair(ResourceUtil.getString(request, "kmCustomerMain.fdCode", "km-keydata-customer"),model.getFdCode()));
			
			list.add(new CommonKeyValuePair(ResourceUtil.getString(request, "kmCustomerMain.fdPhone", "km-keydata-customer"),model.getFdPhone()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

}
