/*
 * Workflow-enabled modeling document. It adds a flow definition, a final approval time, a read
 * count and workflow business data to the shared base. It hooks the parent's permission
 * recalculation to combine the custom business readers and editors with the overall reader and
 * editor lists. It extends the inherited model-to-form property map with the process end time and
 * flow fields.
 */
package com.selnotix.kmss.sys.modeling.main.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.sys.hibernate.spi.InterceptFieldEnabled;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppFlow;
import com.selnotix.kmss.sys.modeling.main.forms.ModelingAppModelMainForm;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyModel;
import com.selnotix.kmss.sys.readlog.interfaces.ISysReadLogAutoSaveModel;
import com.selnotix.kmss.sys.workflow.interfaces.ISysWfMainModel;
import com.selnotix.kmss.sys.workflow.interfaces.SysWfBusinessModel;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.Date;
import java.util.List;

/**
 * 业务建模表单
 *
 */
public class ModelingAppModelMain extends ModelingAppModelMainBase implements
        ISysWfMainModel, InterceptFieldEnabled, ISysReadLogAutoSaveModel,
        ISysNotifyModel {

    private static final long serialVersionUID = 1L;

    /**
     * 流程定义
     */
    protected ModelingAppFlow fdFlow;

    public ModelingAppFlow getFdFlow() {
        return fdFlow;
    }

    public void setFdFlow(ModelingAppFlow fdFlow) {
        this.fdFlow = fdFlow;
    }

    /**
     * A null flag is reported as false, so callers never have to handle null.
     */
    public Boolean getAuthReaderFlag() {
        if (this.authReaderFlag == null) {
            return Boolean.FALSE;
        }
        return authReaderFlag;
    }

    @Override
    protected void recalculateReaderField() {
        // The parent recalculates the readers first, and only then are the custom business readers
        // combined with authAllReaders.
        super.recalculateReaderField();
        String tmpStatus = getDocStatus();
        if (StringUtil.isNotNull(tmpStatus)) {
            tmpStatus.charAt(0);
        }
        List busReadersList = getAuthBusReaders();
        // The business reader list can be replaced through its setter, so a null list is skipped
        // here.
        if (busReadersList != null) {
            ArrayUtil.concatTwoList(busReadersList, authAllReaders);
        }
    }

    @Override
    protected void recalculateEditorField() {
        // Same order as for readers: the parent recalculation runs first, then the business
        // editors are combined with authAllEditors.
        super.recalculateEditorField();
        List busEditorsList = getAuthBusEditors();
        if (busEditorsList != null) {
            ArrayUtil.concatTwoList(busEditorsList, authAllEditors);
        }
    }

    @Override
    public Class getFormClass() {
        return ModelingAppModelMainForm.class;
    }

    /**
     * This static cache hides the one of the same name in the base class, so each class builds and
     * keeps its own map.
     */
    private static ModelToFormPropertyMap toFormPropertyMap;

    @Override
    public ModelToFormPropertyMap getToFormPropertyMap() {
        // Built once on first use and shared by all instances. It starts with every entry of the
        // base map and then adds three mappings. For example, fdFlow.fdId is copied to the form
        // property fdFlowId, and fdProcessEndTime is converted as a datetime value.
        if (toFormPropertyMap == null) {
            toFormPropertyMap = new ModelToFormPropertyMap();
            toFormPropertyMap.putAll(super.getToFormPropertyMap());
            // 终审时间
            toFormPropertyMap.put("fdProcessEndTime",
                    new ModelConvertor_Common("fdProcessEndTime")
                            .setDateTimeType("datetime"));
            // 流程id
            toFormPropertyMap.put("fdFlow.fdId", "fdFlowId");
            // 是否移动端审批
            toFormPropertyMap.put("fdFlow.fdIsMobileApprove", "fdIsMobileApprove");
        }
        return toFormPropertyMap;
    }

    /**
     * Each document gets its own workflow business data object at construction, so the getter
     * never returns null.
     */
    private SysWfBusinessModel sysWfBusinessModel = new SysWfBusinessModel();
    private Long docReadCount;

    @Override
    public SysWfBusinessModel getSysWfBusinessModel() {
        return sysWfBusinessModel;
    }

    public void setDocReadCount(Long docReadCount) {
        this.docReadCount = docReadCount;
    }

    public Long getDocReadCount() {
        return docReadCount;
    }

    private String readLogSSeparate = null;

    public String getReadLogSeparate() {
        return readLogSSeparate;
    }

    public void setReadLogSSeparate(String readLogSSeparate) {
        this.readLogSSeparate = readLogSSeparate;
    }

    private String fdNotifyType;

    public String getFdNotifyType() {
        return fdNotifyType;
    }

    /**
     * 终审时间
     */
    private Date fdProcessEndTime;

    /**
     * The final approval time reaches the form through the datetime mapping in the property map.
     */
    public Date getFdProcessEndTime() {
        return fdProcessEndTime;
    }

    public void setFdProcessEndTime(Date fdProcessEndTime) {
        this.fdProcessEndTime = fdProcessEndTime;
    }

}
