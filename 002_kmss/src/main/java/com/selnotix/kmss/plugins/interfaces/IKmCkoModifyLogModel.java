package com.selnotix.kmss.plugins.interfaces;

import com.selnotix.kmss.common.model.IDocStatusModel;

/**
 * 扩展模型接口
 */
public interface IKmCkoModifyLogModel extends IDocStatusModel {
}
