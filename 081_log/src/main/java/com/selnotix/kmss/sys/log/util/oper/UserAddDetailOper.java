/*
 * Add-specific detail operator that takes over another detail operator's model name and detail
 * map.
 */
package com.selnotix.kmss.sys.log.util.oper;

public class UserAddDetailOper extends UserDetailOper implements
		IUserAddDetailOper {

	public UserAddDetailOper(IUserDetailOper createDetail) {
		super(createDetail.getModelName());
		this.setDetailList(createDetail.getDetailList());
	}

}
