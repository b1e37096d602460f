/*
 * Expert category service that takes all its behaviour from the simple category service it
 * extends.
 */
package com.selnotix.kmss.kms.expert.service.spring;

import com.selnotix.kmss.kms.expert.service.IKmsExpertTypeService;
import com.selnotix.kmss.sys.simplecategory.service.SysSimpleCategoryServiceImp;

public class KmsExpertTypeServiceImp extends SysSimpleCategoryServiceImp
		implements IKmsExpertTypeService {

}
