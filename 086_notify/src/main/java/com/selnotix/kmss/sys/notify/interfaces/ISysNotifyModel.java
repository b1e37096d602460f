package com.selnotix.kmss.sys.notify.interfaces;

import com.selnotix.kmss.common.model.IBaseModel;

/**
 * 发起内部通知的mainmodel需要实现的接口
 * 
 */
public interface ISysNotifyModel extends IBaseModel {

}
