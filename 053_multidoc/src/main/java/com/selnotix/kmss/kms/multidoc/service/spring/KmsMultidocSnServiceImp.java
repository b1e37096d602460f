/*
 * Implements IKmsMultidocSnService entirely through inherited BaseServiceImp behaviour and
 * declares no members of its own.
 */
package com.selnotix.kmss.kms.multidoc.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.kms.multidoc.service.IKmsMultidocSnService;

public class KmsMultidocSnServiceImp extends BaseServiceImp implements IKmsMultidocSnService {
}
