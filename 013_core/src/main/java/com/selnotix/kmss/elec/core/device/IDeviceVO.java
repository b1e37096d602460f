package com.selnotix.kmss.elec.core.device;

import com.selnotix.kmss.common.forms.IExtendForm;

import java.io.Serializable;

/**
 * 设备相关接口相关实体VO
 *
 */
public interface IDeviceVO extends IExtendForm, Serializable {

}
