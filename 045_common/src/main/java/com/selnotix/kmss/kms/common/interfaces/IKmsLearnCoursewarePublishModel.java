/*
 * Describes a model that carries a courseware-publish main object and also exposes its content,
 * subject and department. It extends IExtendAuthModel and IBaseCreateInfoModel, so an implementer
 * must meet the contracts of both.
 */
package com.selnotix.kmss.kms.common.interfaces;

import com.selnotix.kmss.common.model.IBaseCreateInfoModel;
import com.selnotix.kmss.kms.common.model.KmsLearnCoursewarePublishMain;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.right.interfaces.IExtendAuthModel;

public interface IKmsLearnCoursewarePublishModel extends IExtendAuthModel, IBaseCreateInfoModel {

	public KmsLearnCoursewarePublishMain getKmsLearnCoursewarePublishMain();

	public void setKmsLearnCoursewarePublishMain(KmsLearnCoursewarePublishMain kmsLearnCoursewarePublishMain);

	String getDocContent();

	String getDocSubject();

	SysOrgElement getDocDept();

}
