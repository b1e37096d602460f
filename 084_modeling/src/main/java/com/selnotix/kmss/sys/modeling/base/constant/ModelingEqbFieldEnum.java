/*
 * Lists the column ids of the e-signature component's fields, with each constant keeping its
 * lower-case id string.
 */
package com.selnotix.kmss.sys.modeling.base.constant;

/** e签宝组件字段
 */
public enum ModelingEqbFieldEnum {

	FD_EQB_SIGN_DETAIL("fd_eqb_sign_detail"),//详情
	FD_EQB_SIGNER_TYPE("fd_eqb_signer_type"),//签署人类型
	FD_EQB_SIGN_USER("fd_eqb_sign_user"),//签署人
	FD_EQB_SIGN_ORG("fd_eqb_sign_org"),//签署机构
	FD_EQB_SIGN_STAND("fd_eqb_sign_stand"),//标准签
	FD_EQB_CONTRACT_MOBILE("fd_eqb_contract_mobile"),//手机号
	FD_EQB_SIGN_DESC("fd_eqb_sign_desc"),//描述
	FD_EQB_SIGN_BEFORE_FILES("fd_eqb_sign_before_files"),//签署前文件
	FD_EQB_SIGN_AFTER_FILES("fd_eqb_sign_after_files");//签署后文件

    private String id;
    
	
	private ModelingEqbFieldEnum(String id) {
		this.id = id;
	}
	
	
	/**
	 * Returns the id given to the constructor; for example, FD_EQB_SIGN_USER gives
	 * "fd_eqb_sign_user".
	 */
	public String getFieldId() {
		return id;
	}
	
}
