package com.selnotix.kmss.elec.core.device;

/**
 * 设备管理业务接口
 */
public interface IDeviceManagementService{

}
