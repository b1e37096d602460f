/*
 * Lets a form hold a nested courseware-publish form that callers can read or replace.
 */
package com.selnotix.kmss.kms.common.interfaces;

import com.selnotix.kmss.kms.common.forms.KmsLearnCoursewarePublishForm;

public interface IKmsLearnCoursewarePublishForm {

	public KmsLearnCoursewarePublishForm getKmsLearnCoursewarePublishForm();

	public void setKmsLearnCoursewarePublishForm(KmsLearnCoursewarePublishForm kmsLearnCoursewarePublishForm);

}
