/*
 * Implements IKmsLogSearchDocService purely through inherited BaseServiceImp behaviour, declaring
 * no members.
 */
package com.selnotix.kmss.kms.log.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.kms.log.service.IKmsLogSearchDocService;

public class KmsLogSearchDocServiceImp extends BaseServiceImp implements
IKmsLogSearchDocService
{

}
