/*
 * Value object for a signing link. It holds the signUrl plus the signer's name, signUserLicenseNO,
 * signUserKey and a SourceTypeEnum signerSource, next to the common fields inherited from
 * DefaultCommon. The accessors only store and return values, without any validation, so unset
 * fields stay null.
 */
package com.selnotix.kmss.elec.core.file.vo;

import com.selnotix.kmss.elec.core.DefaultCommon;
import com.selnotix.kmss.elec.core.ICommonVO;
import com.selnotix.kmss.elec.core.organization.util.SourceTypeEnum;

public class ElecSignUrlVO extends DefaultCommon implements ICommonVO {


    private static final long serialVersionUID = 1L;

    private String signUrl;

    private String signUserName;

    private String signUserLicenseNO;

    private String signUserKey;

    private SourceTypeEnum signerSource;

    public String getSignUrl() {
        return signUrl;
    }

    public void setSignUrl(String signUrl) {
        this.signUrl = signUrl;
    }

    public String getSignUserName() {
        return signUserName;
    }

    public void setSignUserName(String signUserName) {
        this.signUserName = signUserName;
    }

    public String getSignUserLicenseNO() {
        return signUserLicenseNO;
    }

    public void setSignUserLicenseNO(String signUserLicenseNO) {
        this.signUserLicenseNO = signUserLicenseNO;
    }

    public String getSignUserKey() {
        return signUserKey;
    }

    public void setSignUserKey(String signUserKey) {
        this.signUserKey = signUserKey;
    }

    public SourceTypeEnum getSignerSource() {
        return signerSource;
    }

    public void setSignerSource(SourceTypeEnum signerSource) {
        this.signerSource = signerSource;
    }

    /**
     * Unlike ElecFilePreSignUrlVO, prints only this class's own five fields, leaving out the
     * inherited DefaultCommon ones. signUserKey appears in the output as it is stored.
     */
    @Override
    public String toString() {
        return "ElecSignUrlVO{" +
                "signUrl='" + signUrl + '\'' +
                ", signUserName='" + signUserName + '\'' +
                ", signUserLicenseNO='" + signUserLicenseNO + '\'' +
                ", signUserKey='" + signUserKey + '\'' +
                ", signerSource=" + signerSource +
                '}';
    }
}
