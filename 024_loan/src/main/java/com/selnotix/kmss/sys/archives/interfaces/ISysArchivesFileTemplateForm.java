/*
 * Exposes a template form's nested SysArchivesFileTemplateForm, which holds its archive settings.
 */
package com.selnotix.kmss.sys.archives.interfaces;

import com.selnotix.kmss.sys.archives.forms.SysArchivesFileTemplateForm;

/**
 * 带归档设置的模板表单
 */
public interface ISysArchivesFileTemplateForm {

	SysArchivesFileTemplateForm getSysArchivesFileTemplateForm();
}
