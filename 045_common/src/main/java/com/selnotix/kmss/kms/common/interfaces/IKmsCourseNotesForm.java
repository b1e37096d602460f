/*
 * A form that extends IExtendForm and exposes its nested course notes form.
 */
package com.selnotix.kmss.kms.common.interfaces;

import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.kms.common.forms.KmsCourseNotesForm;

/**
 * 课程笔记Form
 */
public interface IKmsCourseNotesForm extends IExtendForm {

	public KmsCourseNotesForm getKmsCourseNotesForm();
}
