/*
 * Holds one electronic-signing request as plain data: the files to sign, a subject, the name and
 * id of the linked model record, the signers, and per-signer signing information. A SignInfo
 * points at a Signer and holds SignDetails, each tying one target file to a list of SignPos
 * entries that carry seal, certificate and position ids. The nested classes are inner (non-static)
 * classes, so each instance must be created through an enclosing object, as in vo.new Signer().
 * Every setter returns this, so calls can be chained. Fields shared with other requests, such as
 * fdId, fdSn and msgToken, come from DefaultCommon and appear only through its getters in
 * toString.
 */
package com.selnotix.kmss.elec.core.signature.vo;

import com.selnotix.kmss.elec.core.DefaultCommon;
import com.selnotix.kmss.elec.core.ICommonVO;
import com.selnotix.kmss.elec.core.file.vo.ElecSignFileVO;
import com.selnotix.kmss.elec.core.organization.vo.IEnterOrgOrganizationVO;
import com.selnotix.kmss.elec.core.organization.vo.IEnterPersonOrganizationVO;
import com.selnotix.kmss.elec.core.organization.vo.IExternalOrgOrganizationVO;
import com.selnotix.kmss.elec.core.organization.vo.IExternalPersonOrganizationVO;

import java.util.Arrays;
import java.util.List;

/**
 * The lists are stored and returned as given, without copying, so callers share them with this
 * object.
 */
public class ElecSignVO extends DefaultCommon implements ICommonVO {
    /**
     * 签署附件
     */
    private List<ElecSignFileVO> signFileVOs;
    /**
     * 主体
     */
    private String subject;
    /**
     * 关联模块名
     */
    private String fdModelName;

    /**
     * 关联模块id
     */
    private String fdModelId;
    /**
     * 签署人
     */
    private List<Signer> signers;
    /**
     * 签署信息
     */
    private List<SignInfo> sigerInfos;

    public String getSubject() {
        return subject;
    }

    public ElecSignVO setSubject(String subject) {
        this.subject = subject;
        return this;
    }

    public String getFdModelName() {
        return fdModelName;
    }

    public ElecSignVO setFdModelName(String fdModelName) {
        this.fdModelName = fdModelName;
        return this;
    }

    public String getFdModelId() {
        return fdModelId;
    }

    public ElecSignVO setFdModelId(String fdModelId) {
        this.fdModelId = fdModelId;
        return this;
    }

    public List<ElecSignFileVO> getSignFileVOs() {
        return signFileVOs;
    }

    public ElecSignVO setSignFileVOs(List<ElecSignFileVO> signFileVOs) {
        this.signFileVOs = signFileVOs;
        return this;
    }

    public List<Signer> getSigners() {
        return signers;
    }

    public ElecSignVO setSigners(List<Signer> signers) {
        this.signers = signers;
        return this;
    }

    public List<SignInfo> getSigerInfos() {
        return sigerInfos;
    }

    public ElecSignVO setSigerInfos(List<SignInfo> sigerInfos) {
        this.sigerInfos = sigerInfos;
        return this;
    }

    /**
     * Can hold four organization references: external person, external organization, internal
     * person and internal organization. Nothing here checks which of them are set or that only one
     * is. The source and account types are free strings that are never validated here.
     */
    public class Signer {
        // 来源类型
        private String fdSourceType;
        // 账号类型
        private String fdAccountType;
        /**
         * 外部个人机构
         */
        private IExternalPersonOrganizationVO exPerson;
        /**
         * 外部机构组织
         */
        private IExternalOrgOrganizationVO exOrg;
        /**
         * 内部人员机构
         */
        private IEnterPersonOrganizationVO inPerson;
        /**
         * 内部机构组织
         */
        private IEnterOrgOrganizationVO inOrg;

        public String getFdSourceType() {
            return fdSourceType;
        }

        public Signer setFdSourceType(String fdSourceType) {
            this.fdSourceType = fdSourceType;
            return this;
        }

        public String getFdAccountType() {
            return fdAccountType;
        }

        public Signer setFdAccountType(String fdAccountType) {
            this.fdAccountType = fdAccountType;
            return this;
        }

        public IExternalPersonOrganizationVO getExPerson() {
            return exPerson;
        }

        public Signer setExPerson(IExternalPersonOrganizationVO exPerson) {
            this.exPerson = exPerson;
            return this;
        }

        public IExternalOrgOrganizationVO getExOrg() {
            return exOrg;
        }

        public Signer setExOrg(IExternalOrgOrganizationVO exOrg) {
            this.exOrg = exOrg;
            return this;
        }

        public IEnterPersonOrganizationVO getInPerson() {
            return inPerson;
        }

        public Signer setInPerson(IEnterPersonOrganizationVO inPerson) {
            this.inPerson = inPerson;
            return this;
        }

        public IEnterOrgOrganizationVO getInOrg() {
            return inOrg;
        }

        public Signer setInOrg(IEnterOrgOrganizationVO inOrg) {
            this.inOrg = inOrg;
            return this;
        }

        @Override
        public String toString() {
            return "Signer{" +
                    "exOrg=" + exOrg +
                    ", exPerson=" + exPerson +
                    ", fdAccountType='" + fdAccountType + '\'' +
                    ", fdSourceType='" + fdSourceType + '\'' +
                    ", inOrg=" + inOrg +
                    ", inPerson=" + inPerson +
                    '}';
        }
    }

    /**
     * signOrder starts at 1, so a SignInfo whose order is never set sorts as the first signer.
     * isAutoSign starts false. signner holds a reference rather than a copy, so if it is the same
     * Signer object that sits in the outer signers list, a change made through either path shows
     * in both.
     */
    public class SignInfo {
        /**
         * 办签序号
         */
        private int signOrder = 1;
        /**
         * 是否免办签
         */
        private boolean isAutoSign;
        /**
         * 签名人
         */
        private Signer signner;
        /**
         * 签署详情
         */
        private List<SignDetail> signDetails;

        public int getSignOrder() {
            return signOrder;
        }

        public SignInfo setSignOrder(int signOrder) {
            this.signOrder = signOrder;
            return this;
        }

        public boolean isAutoSign() {
            return isAutoSign;
        }

        /**
         * The getter is isAutoSign(), so under JavaBeans naming the property is autoSign.
         */
        public SignInfo setAutoSign(boolean autoSign) {
            isAutoSign = autoSign;
            return this;
        }

        public Signer getSignner() {
            return signner;
        }

        public SignInfo setSignner(Signer signner) {
            this.signner = signner;
            return this;
        }

        public List<SignDetail> getSignDetails() {
            return signDetails;
        }

        public SignInfo setSignDetails(List<SignDetail> signDetails) {
            this.signDetails = signDetails;
            return this;
        }

        /**
         * Inner class of SignInfo, so it is created as signInfo.new SignDetail() and keeps a link
         * to that SignInfo.
         */
        public class SignDetail {
            /**
             * 目标文件
             */
            private ElecSignFileVO targetFile;
            /**
             * 签名位置
             */
            private List<SignPos> signPoss;

            public ElecSignFileVO getTargetFile() {
                return targetFile;
            }

            public SignDetail setTargetFile(ElecSignFileVO targetFile) {
                this.targetFile = targetFile;
                return this;
            }

            public List<SignPos> getSignPoss() {
                return signPoss;
            }

            public SignDetail setSignPoss(List<SignPos> signPoss) {
                this.signPoss = signPoss;
                return this;
            }

            /**
             * Inner class of SignDetail, so it needs a SignDetail instance to create, as in
             * detail.new SignPos().
             */
            public class SignPos {
                /**
                 * 印章id
                 */
                private String sealId;

                /**
                 * 证书id
                 */
                private String certId;

                /**
                 * id
                 */
                private String id;

                public String getSealId() {
                    return sealId;
                }

                public SignPos setSealId(String sealId) {
                    this.sealId = sealId;
                    return this;
                }

                public String getCertId() {
                    return certId;
                }

                public SignPos setCertId(String certId) {
                    this.certId = certId;
                    return this;
                }

                public String getId() {
                    return id;
                }

                public SignPos setId(String id) {
                    this.id = id;
                    return this;
                }

                @Override
                public String toString() {
                    return "SignPos{" +
                            "certId='" + certId + '\'' +
                            ", id='" + id + '\'' +
                            ", sealId='" + sealId + '\'' +
                            '}';
                }
            }

            @Override
            public String toString() {
                return "SignDetail{" +
                        "signPos=" + signPoss +
                        ", targetFile=" + targetFile +
                        '}';
            }
        }

        @Override
        public String toString() {
            return "SignInfo{" +
                    "autoSign=" + isAutoSign() +
                    ", isAutoSign=" + isAutoSign +
                    ", signDetails=" + signDetails +
                    ", signner=" + signner +
                    ", signOrder=" + signOrder +
                    '}';
        }
    }

    @Override
    public String toString() {
        // Inherited fields are read through their getters, and nested objects print through their
        // own toString methods. The whole tree of signers, sign infos, details and positions
        // therefore ends up in one string.
        return "ElecSignVO{" +
                "attachmentForms=" + getAttachmentForms() +
                ", fdAdditionalInfo=" + getFdAdditionalInfo() +
                ", fdId='" + getFdId() + '\'' +
                ", fdModelId='" + fdModelId + '\'' +
                ", fdModelName='" + fdModelName + '\'' +
                ", fdSn='" + getFdSn() + '\'' +
                ", fdThirdNum='" + getFdThirdNum() + '\'' +
                ", msgToken='" + getMsgToken() + '\'' +
                ", sendTimestamp=" + getSendTimestamp() +
                ", sigerInfos=" + sigerInfos +
                ", signers=" + signers +
                ", signFileVOs=" + signFileVOs +
                ", subject='" + subject + '\'' +
                '}';
    }

    /**
     * Demonstrates that the signers list and a SignInfo can share one Signer object.
     */
    public static void main(String[] args) {
        ElecSignVO vo = new ElecSignVO();


        // The Signer must be created from vo because it is an inner class.
        Signer signer = vo.new Signer();

        SignInfo signInfo = vo.new SignInfo();

        signer.setFdSourceType("1111111");
        signInfo.setSignner(signer);

        // Arrays.asList returns a fixed-size list backed by an array that holds this same signer
        // reference, so the list and signInfo point to one object.
        vo.setSigners(Arrays.asList(signer));
        vo.setSigerInfos(Arrays.asList(signInfo));

        System.out.println(vo);

        ttt(vo);

        System.out.println("犯法后后" + vo);
    }

    private static void ttt(ElecSignVO vo) {
        System.out.println("调用方法" + vo);
        // This change goes through the signers list, yet it also shows through
        // signInfo.getSignner(), because both point to the same object.
        vo.getSigners().get(0).setFdSourceType("333333");
        // Prints true. Signer does not override equals, so contains compares by identity, and both
        // references are the same instance.
        System.out.println(vo.getSigners().contains(vo.getSigerInfos().get(0).getSignner()));
    }
}
