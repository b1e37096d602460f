/*
 * Declares separate permission-edit entry points for templates, documents and categories, each
 * taking its own form type together with the request context; implementations may throw any
 * exception.
 */
package com.selnotix.kmss.sys.right.service;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.sys.right.forms.CChangeCateRightForm;
import com.selnotix.kmss.sys.right.forms.CChangeDocRightForm;
import com.selnotix.kmss.sys.right.forms.CChangeTmpRightForm;

/**
 * 重构过程：编辑时的设置权限，以及文档的批量权限调整
 * 
 *
 */
public interface ICChangeRightService {
	public void updateTmpRight(CChangeTmpRightForm tmpForm,
			RequestContext requestContext) throws Exception;// 模板权限编辑

	public void updateDocRight(CChangeDocRightForm docForm,
			RequestContext requestContext) throws Exception; // 文档权限编辑

	public void updateCateRight(CChangeCateRightForm cateForm,
			RequestContext requestContext) throws Exception; // 分类权限编辑
}
