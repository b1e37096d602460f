package com.selnotix.kmss.sys.notify.interfaces;

import com.selnotix.kmss.common.service.ICoreOuterService;

/**
 * 系统通知设置接口
 * 
 */
public interface ISysNotifySettingCoreService extends ICoreOuterService {

}
