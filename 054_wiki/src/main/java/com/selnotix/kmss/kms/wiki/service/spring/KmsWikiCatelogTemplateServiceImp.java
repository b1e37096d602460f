/*
 * A catalog template service whose behavior comes entirely from BaseServiceImp, with no members of
 * its own.
 */
package com.selnotix.kmss.kms.wiki.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.kms.wiki.service.IKmsWikiCatelogTemplateService;

public class KmsWikiCatelogTemplateServiceImp extends BaseServiceImp implements
		IKmsWikiCatelogTemplateService {

	
}
