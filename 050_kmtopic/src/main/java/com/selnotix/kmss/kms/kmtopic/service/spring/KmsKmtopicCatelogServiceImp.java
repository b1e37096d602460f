package com.selnotix.kmss.kms.kmtopic.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.kms.kmtopic.service.IKmsKmtopicCatelogService;

/**
 * 专题目录  服务类
 */
public class KmsKmtopicCatelogServiceImp extends BaseServiceImp implements IKmsKmtopicCatelogService {

}
