/*
 * Form contract for forms that expose their tag-template sub-forms as one AutoHashMap.
 */
package com.selnotix.kmss.sys.tag.interfaces;

import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.util.AutoHashMap;

public interface ISysTagTemplateForm extends IExtendForm {
    public AutoHashMap getSysTagTemplateForms();
}
