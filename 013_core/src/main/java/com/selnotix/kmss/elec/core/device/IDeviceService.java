package com.selnotix.kmss.elec.core.device;

/**
 * 设备相关接口
 */
public interface IDeviceService{

}
