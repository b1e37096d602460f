package com.selnotix.kmss.sys.authentication.interfaces;

import com.selnotix.kmss.common.model.IDocStatusModel;

/**
 * 需要通过构建文档权限表进行权限检查的模块主模型应实现此接口
 * 
 */
public interface ISysAuthModel extends IDocStatusModel {

}
