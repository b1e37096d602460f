/*
 * Declares category and document permission editing that takes CateAuthForm and DocAuthForm,
 * together with the request context.
 */
package com.selnotix.kmss.sys.right.service;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.sys.right.forms.CateAuthForm;
import com.selnotix.kmss.sys.right.forms.DocAuthForm;

/**
 * 重构过程中，修改或删除的服务。接口内为兼容原有代码走的之前的逻辑
 * 
 *
 */
public interface IChangeRightService {
	public void updateCateRight(CateAuthForm cateForm,
			RequestContext requestContext) throws Exception; // 分类权限编辑

	public void updateDocRight(DocAuthForm docForm,
			RequestContext requestContext) throws Exception;// 文档权限编辑

}
