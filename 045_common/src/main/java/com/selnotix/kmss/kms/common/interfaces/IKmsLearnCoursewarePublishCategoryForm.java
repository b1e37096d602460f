/*
 * Lets a form hold a nested courseware-publish category form that callers can read through the
 * getter or replace through the setter.
 */
package com.selnotix.kmss.kms.common.interfaces;

import com.selnotix.kmss.kms.common.forms.KmsLearnCoursewarePublishCategoryForm;

public interface IKmsLearnCoursewarePublishCategoryForm {

	public KmsLearnCoursewarePublishCategoryForm getKmsLearnCoursewarePublishCategoryForm();

	public void setKmsLearnCoursewarePublishCategoryForm(KmsLearnCoursewarePublishCategoryForm kmsLearnCoursewarePublishCategoryForm);

}
