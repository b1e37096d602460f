package com.selnotix.kmss.elec.core.organization.resp;

import com.selnotix.kmss.elec.core.organization.vo.IEnterPersonOrganizationVO;

import java.util.ArrayList;
import java.util.List;

/**
 * Batch result of creating persons. Failures and successes go into two lists, and each entry
 * points back to the IEnterPersonOrganizationVO it concerns. ErrInfo and SuccessInfo are
 * non-static inner classes, so each instance needs an enclosing object, as in resp.new
 * ErrInfo(...).
 */
public class EnterPersonCreateRespData {

    /**
     * Both lists start empty rather than null, so a producer can add entries at once and a reader
     * can iterate without a null check. That holds only until a setter replaces a list with null.
     */
    private List<ErrInfo> errData = new ArrayList<>();
    private List<SuccessInfo> successData = new ArrayList<>();

    /**
     * One failed person, with the person object, an index, the cloumn value, an error code and a
     * message. Nothing here ties the index to a position in either list.
     */
    public class ErrInfo {
        private IEnterPersonOrganizationVO personVO;
        private int index;
        private String cloumn;
        private String code;
        private String msg;


        public ErrInfo() {
        }

        /**
         * Stores all five values as given, with no checks, so any of them may be null.
         */
        public ErrInfo(IEnterPersonOrganizationVO personVO, int index, String cloumn, String code, String msg) {
            this.personVO = personVO;
            this.index = index;
            this.cloumn = cloumn;
            this.code = code;
            this.msg = msg;
        }

        public IEnterPersonOrganizationVO getPersonVO() {
            return personVO;
        }

        public void setPersonVO(IEnterPersonOrganizationVO personVO) {
            this.personVO = personVO;
        }

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public String getCloumn() {
            return cloumn;
        }

        public void setCloumn(String cloumn) {
            this.cloumn = cloumn;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }
    }


    /**
     * One successful person, pairing the person object with the ID returned for it by the
     * third-party system.
     */
    public class SuccessInfo {
        private String thirdId;
        private IEnterPersonOrganizationVO personVO;


        public SuccessInfo() {
        }

        public SuccessInfo(String thirdId, IEnterPersonOrganizationVO personVO) {
            this.thirdId = thirdId;
            this.personVO = personVO;
        }

        public String getThirdId() {
            return thirdId;
        }

        public void setThirdId(String thirdId) {
            this.thirdId = thirdId;
        }

        public IEnterPersonOrganizationVO getPersonVO() {
            return personVO;
        }

        public void setPersonVO(IEnterPersonOrganizationVO personVO) {
            this.personVO = personVO;
        }
    }

    /**
     * Returns the live list, not a copy, so entries added through it change this object.
     */
    public List<ErrInfo> getErrData() {
        return errData;
    }

    public void setErrData(List<ErrInfo> errData) {
        this.errData = errData;
    }

    public List<SuccessInfo> getSuccessData() {
        return successData;
    }

    public void setSuccessData(List<SuccessInfo> successData) {
        this.successData = successData;
    }
}
