/*
 * Builds an update-typed detail operation from an existing one, carrying over its model name and
 * detail list.
 */
package com.selnotix.kmss.sys.log.util.oper;

public class UserUpdateDetailOper extends UserDetailOper implements
		IUserUpdateDetailOper {

	// 需要将创建的属性导入到此对象中
	public UserUpdateDetailOper(IUserDetailOper createDetail) {
		super(createDetail.getModelName());
		setDetailList(createDetail.getDetailList());
	}
}
