package com.selnotix.kmss.kms.kmtopic.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.kms.kmtopic.service.IKmsKmtopicCatelogContentService;

/**
 * 专题目录内容  服务类
 */
public class KmsKmtopicCatelogContentServiceImp extends BaseServiceImp implements IKmsKmtopicCatelogContentService {

}
