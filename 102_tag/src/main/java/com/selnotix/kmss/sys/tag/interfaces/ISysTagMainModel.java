/*
 * Model contract for records with creation info that hold one SysTagMain, read and replaced
 * through a getter and setter pair.
 */
package com.selnotix.kmss.sys.tag.interfaces;

import com.selnotix.kmss.common.model.IBaseCreateInfoModel;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.tag.model.SysTagMain;

public interface ISysTagMainModel extends IBaseModel, IBaseCreateInfoModel {

    public SysTagMain getSysTagMain();

    public void setSysTagMain(SysTagMain mainTag);

}
