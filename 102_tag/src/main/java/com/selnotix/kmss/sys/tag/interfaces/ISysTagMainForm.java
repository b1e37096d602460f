/*
 * Form contract for forms that carry a nested tag form, exposed through getSysTagMainForm.
 */
package com.selnotix.kmss.sys.tag.interfaces;

import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.sys.tag.forms.SysTagMainForm;

@SuppressWarnings("rawtypes")
public interface ISysTagMainForm extends IExtendForm {
    /**
     * 获取标签对象参数
     */
    public SysTagMainForm getSysTagMainForm();

}
