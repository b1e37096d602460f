/*
 * Reader component for customers that implement IBaseAuthModel. enable accepts them except one
 * excluded model class, and getReaders turns their full reader list into ids.
 */
package com.selnotix.kmss.kms.lservice.auth.interfaces;

import com.selnotix.kmss.kms.lservice.model.ICustomerMain;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.right.interfaces.IBaseAuthModel;
import com.selnotix.kmss.util.ModelUtil;

import java.util.ArrayList;
import java.util.List;

public class AuthorizeReadersImp implements IAuthorizeReaders {

	@Override
	public List<String> getReaders(ICustomerMain customerMain) {
		List<String> ids = new ArrayList<String>();
		// Non-auth customers yield an empty list, never null.
		if (!(customerMain instanceof IBaseAuthModel)) {
			return ids;
		}

		IBaseAuthModel authModel = (IBaseAuthModel) customerMain;
		List<SysOrgElement> readers = authModel.getAuthAllReaders();
		// Keeps the order of getAuthAllReaders and any duplicate ids it holds.
		for (SysOrgElement reader : readers) {
			ids.add(reader.getFdId());
		}
		return ids;
	}

	@Override
	public Boolean enable(ICustomerMain customerMain) {
		Boolean enable = customerMain instanceof IBaseAuthModel;
		// The exclusion check only runs for auth models, since all others are already false.
		if (enable) {
			// 小蜜蜂模块排除
			enable = !"com.selnotix.kmss.kms.lmap.model.KmsLmapMain"
					.equals(ModelUtil.getModelClassName(customerMain));
		}
		return enable;
	}
}
