package com.selnotix.kmss.km.imissive.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.km.imissive.service.IKmImissiveSecretGradeService;

/**
 * 秘级填写规则 服务接口实现
 */
public class KmImissiveSecretGradeServiceImp extends BaseServiceImp implements IKmImissiveSecretGradeService {

}
