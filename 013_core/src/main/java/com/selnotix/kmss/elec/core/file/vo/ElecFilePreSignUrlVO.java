/*
 * Request object for IElecChannelFileService.getPreSignFilePosUrl. It carries a URL, the list of
 * files to be signed, and the model name and id those files belong to, on top of the common fields
 * inherited from DefaultCommon. Its getters and setters only store and return values, with no
 * checks or copying, so any field may be null and the caller's list is shared as passed.
 */
package com.selnotix.kmss.elec.core.file.vo;

import com.selnotix.kmss.elec.core.DefaultCommon;
import com.selnotix.kmss.elec.core.ICommonVO;

import java.util.List;

public class ElecFilePreSignUrlVO extends DefaultCommon implements ICommonVO {

    private String url;
    private List<ElecSignFileVO> elecSignFileVOs;
    private String modelName;
    private String modelId;

    public ElecFilePreSignUrlVO() {
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public List<ElecSignFileVO> getElecSignFileVOs() {
        return elecSignFileVOs;
    }

    public void setElecSignFileVOs(List<ElecSignFileVO> elecSignFileVOs) {
        this.elecSignFileVOs = elecSignFileVOs;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public String getModelId() {
        return modelId;
    }

    public void setModelId(String modelId) {
        this.modelId = modelId;
    }

    /**
     * Prints the inherited DefaultCommon fields together with this class's own fields, ordered
     * alphabetically by field name, for logging.
     */
    @Override
    public String toString() {
        return "ElecFilePreSignUrlVO{" +
                "attachmentForms=" + getAttachmentForms() +
                ", elecSignFileVOs=" + elecSignFileVOs +
                ", fdAdditionalInfo=" + getFdAdditionalInfo() +
                ", fdId='" + getFdId() + '\'' +
                ", fdSn='" + getFdSn() + '\'' +
                ", fdThirdNum='" + getFdThirdNum() + '\'' +
                ", modelId='" + modelId + '\'' +
                ", modelName='" + modelName + '\'' +
                ", msgToken='" + getMsgToken() + '\'' +
                ", sendTimestamp=" + getSendTimestamp() +
                ", url='" + url + '\'' +
                '}';
    }
}
