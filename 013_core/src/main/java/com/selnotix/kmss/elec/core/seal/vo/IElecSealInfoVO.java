/*
 * Accessors for a seal's display data on top of ICommonVO: name, type, a Boolean default flag, a
 * base64 URL string and a third-party number.
 */
package com.selnotix.kmss.elec.core.seal.vo;

import com.selnotix.kmss.elec.core.ICommonVO;

public interface IElecSealInfoVO extends ICommonVO{

    public String getSealName();

    public void setSealName(String sealName);

    public String getSealType();

    public void setSealType(String sealType);

    public Boolean getIsDefault();

    public void setIsDefault(Boolean isDefault);

    public String getBase64URL();

    public void setBase64URL(String base64URL);

    public String getFdThirdNum();

    public void setFdThirdNum(String fdThirdNum);
}
