package com.selnotix.kmss.sys.readlog.interfaces;

import com.selnotix.kmss.common.model.IDocStatusModel;

/**
 * 支持阅读日志业务模块的model
 */
public interface ISysReadLogModel extends IDocStatusModel {

}
