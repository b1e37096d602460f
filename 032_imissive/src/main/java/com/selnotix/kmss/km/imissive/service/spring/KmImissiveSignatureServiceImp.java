/*
 * Signature-record service that adds no members to the base service behaviour it inherits.
 */
package com.selnotix.kmss.km.imissive.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.km.imissive.service.IKmImissiveSignatureService;

public class KmImissiveSignatureServiceImp extends BaseServiceImp implements IKmImissiveSignatureService{

}
