/*
 * Lets a model hold a courseware-publish category object that callers can read through the getter
 * or replace through the setter.
 */
package com.selnotix.kmss.kms.common.interfaces;

import com.selnotix.kmss.kms.common.model.KmsLearnCoursewarePublishCategory;

public interface IKmsLearnCoursewarePublishCategoryModel {

	public KmsLearnCoursewarePublishCategory getKmsLearnCoursewarePublishCategory();

	public void setKmsLearnCoursewarePublishCategory(
			KmsLearnCoursewarePublishCategory kmsLearnCoursewarePublishCategory);

}
