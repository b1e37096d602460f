/*
 * Holds one log record: which function ran and from where, its start and end times, the target and
 * pool, the raw and transformed input and output payloads, messages and an error marker.
 * Constructors build either a short identification record or a timed call record, and missing
 * times default to the moment of construction. Form conversion uses one property map shared by
 * every instance, built on first use, that adds second-precision converters for the two time
 * fields. The bulky text fields are read and written through readLazyField and writeLazyField, so
 * code should use their accessors rather than the fields.
 */
package com.selnotix.kmss.tic.core.log.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.tic.core.log.forms.TicCoreLogMainForm;

import java.util.Date;

import net.sf.cglib.transform.impl.InterceptFieldEnabled;

/**
 * @ClassName TicCoreLogMain
 * @Description 日志实体
 **/
public class TicCoreLogMain extends BaseModel implements InterceptFieldEnabled {

	// 所属环境
    private String fdEnviromentId;

	// 日志类型标识,非常重要,查询日志以及Description均由fdLogType来标识
	protected int fdLogType;

	protected String fdTargetHost;

	protected String fdExtMsg;

	private String fdAppType;

	/**
	 * Nullable Integer, unlike fdLogType, which is a primitive int and stays 0 when never set.
	 */
	protected Integer fdType;

	private String fdExecSource;

	/**
	 * Durations are kept as text, so nothing here checks them or does arithmetic on them.
	 */
	private String fdTimeConsuming;

	private String fdTimeConsumingOrg;

	protected String fdUrl;

	protected String fdPoolName;

	protected Date fdStartTime;
	protected Date fdEndTime;

	protected String fdImportParOri;

	protected String fdImportParTrans;

	protected String fdExportParOri;

	protected String fdExportParTrans;

	protected String fdMessages;

	/**
	 * The error marker is a String, not a boolean, and every constructor passes it through
	 * unchanged.
	 */
	protected String fdIsErr;

	private String funcName;
    private String funcId;
    /**
     * Shared by all instances and filled on the first call to getToFormPropertyMap; volatile, so a
     * map assigned by one thread is seen by others.
     */
    private static volatile ModelToFormPropertyMap toFormPropertyMap;

	private String fdSourceFuncInXml;

	private String fdSourceFuncOutXml;

    public TicCoreLogMain() {
    }
    /**
     * Identification-only record, so times, payloads and messages stay null.
     */
    public TicCoreLogMain(int fdLogType, String fdAppType,String fdIsErr, String funcName, String funcId) {
        this.fdLogType = fdLogType;
        this.fdAppType = fdAppType;
        this.fdIsErr = fdIsErr;
        this.funcName = funcName;
        this.funcId = funcId;
    }
    /**
     * Full timed record: for example, passing start=null and end=someDate keeps someDate as the
     * end and stamps the start with the current time.
     */
    public TicCoreLogMain(int fdLogType, Integer fdType, String fdUrl, String fdPoolName, Date fdStartTime, Date fdEndTime, String fdImportParOri, String fdExportParOri, String fdMessages, String fdIsErr) {
        this.fdLogType = fdLogType;
        this.fdType = fdType;
        this.fdUrl = fdUrl;
        this.fdPoolName = fdPoolName;
        // Each null date is replaced on its own, and a non-null one is stored as given.
        this.fdStartTime = fdStartTime == null? new Date() : fdStartTime ;
        this.fdEndTime = fdEndTime == null? new Date() :fdEndTime;
        this.fdImportParOri = fdImportParOri;
        this.fdExportParOri = fdExportParOri;
        this.fdMessages = fdMessages;
        this.fdIsErr = fdIsErr;
    }
    /**
     * Timed record without a URL, so fdUrl stays null.
     */
    public TicCoreLogMain(int fdLogType,Integer fdType, String fdPoolName,Date fdStartTime, String fdImportParOri,
                          String fdExportParOri, String fdMessages, String fdIsErr) {
        this.fdLogType = fdLogType;
        this.fdType = fdType;
        this.fdPoolName = fdPoolName;
        // There is no end-time parameter, so fdEndTime on the right reads the field, still null
        // here, and the end time is always the construction moment.
        this.fdEndTime = fdEndTime == null? new Date() :fdEndTime;
        this.fdStartTime = fdStartTime == null? new Date() : fdStartTime ;
        this.fdImportParOri = fdImportParOri;
        this.fdExportParOri = fdExportParOri;
        this.fdMessages = fdMessages;
        this.fdIsErr = fdIsErr;
    }

    @Override
    public ModelToFormPropertyMap getToFormPropertyMap() {
        // There is no lock, so two threads that both see null may each build a map; both maps have
        // the same contents, and the last assignment wins.
        if (toFormPropertyMap == null) {
            ModelToFormPropertyMap map = new ModelToFormPropertyMap();
            // Parent entries are copied first so the two puts below replace any inherited
            // converters for the time fields.
            map.putAll(super.getToFormPropertyMap());
            map.put("fdStartTime",
                    new ModelConvertor_Common("fdStartTime").setDateTimeType("time.sec"));
            map.put("fdEndTime",
                    new ModelConvertor_Common("fdEndTime").setDateTimeType("time.sec"));
            // Published only after it is fully filled, so the volatile field never exposes a
            // half-built map.
            toFormPropertyMap = map;
        }
        return toFormPropertyMap;
    }

    @Override
	public Class getFormClass() {
		// Names the form class that this model converts to and from.
		return TicCoreLogMainForm.class;
	}

	public int getFdLogType() {
		return fdLogType;
	}

	public void setFdLogType(int fdLogType) {
		this.fdLogType = fdLogType;
	}

	public String getFdTargetHost() {
		return fdTargetHost;
	}

	public void setFdTargetHost(String fdTargetHost) {
		this.fdTargetHost = fdTargetHost;
	}

	public String getFdExtMsg() {
		return fdExtMsg;
	}

	public void setFdExtMsg(String fdExtMsg) {
		this.fdExtMsg = fdExtMsg;
	}

	public String getFdAppType() {
		return fdAppType;
	}

	public void setFdAppType(String fdAppType) {
		this.fdAppType = fdAppType;
	}

	public Integer getFdType() {
		return fdType;
	}

	public void setFdType(Integer fdType) {
		this.fdType = fdType;
	}

	public String getFdExecSource() {
		return fdExecSource;
	}

	public void setFdExecSource(String fdExecSource) {
		this.fdExecSource = fdExecSource;
	}

	public String getFdTimeConsuming() {
		return fdTimeConsuming;
	}

	public void setFdTimeConsuming(String fdTimeConsuming) {
		this.fdTimeConsuming = fdTimeConsuming;
	}

	public String getFdTimeConsumingOrg() {
		return fdTimeConsumingOrg;
	}

	public void setFdTimeConsumingOrg(String fdTimeConsumingOrg) {
		this.fdTimeConsumingOrg = fdTimeConsumingOrg;
	}

	public String getFdUrl() {
		return fdUrl;
	}

	public void setFdUrl(String fdUrl) {
		this.fdUrl = fdUrl;
	}

	public String getFdPoolName() {
		return fdPoolName;
	}

	public void setFdPoolName(String fdPoolName) {
		this.fdPoolName = fdPoolName;
	}

	public Date getFdStartTime() {
		return fdStartTime;
	}

	public void setFdStartTime(Date fdStartTime) {
		this.fdStartTime = fdStartTime;
	}

	public Date getFdEndTime() {
		return fdEndTime;
	}

	public void setFdEndTime(Date fdEndTime) {
		this.fdEndTime = fdEndTime;
	}

	public String getFdImportParOri() {
		// Returns what readLazyField gives for the field name and the current value, not the bare
		// field.
		return (String) readLazyField("fdImportParOri", this.fdImportParOri);
	}

	public void setFdImportParOri(String fdImportParOri) {
		// Stores what writeLazyField returns for the old and new values rather than the argument
		// itself.
		this.fdImportParOri = (String) writeLazyField("fdImportParOri", this.fdImportParOri, fdImportParOri);
	}

	public String getFdImportParTrans() {
		// Lazy read like getFdImportParOri; the name string must match the field name.
		return (String) readLazyField("fdImportParTrans", this.fdImportParTrans);
	}

	public void setFdImportParTrans(String fdImportParTrans) {
		this.fdImportParTrans = (String) writeLazyField("fdImportParTrans", this.fdImportParTrans, fdImportParTrans);
	}

	public String getFdExportParOri() {
		return (String) readLazyField("fdExportParOri", this.fdExportParOri);
	}

	public void setFdExportParOri(String fdExportParOri) {
		this.fdExportParOri = (String) writeLazyField("fdExportParOri", this.fdExportParOri, fdExportParOri);
	}

	public String getFdExportParTrans() {
		return (String) readLazyField("fdExportParTrans", this.fdExportParTrans);
	}

	public void setFdExportParTrans(String fdExportParTrans) {
		this.fdExportParTrans = (String) writeLazyField("fdExportParTrans", this.fdExportParTrans, fdExportParTrans);
	}

	public String getFdMessages() {
		// Messages can be large, so they use the same lazy read and write pair.
		return (String) readLazyField("fdMessages", this.fdMessages);
	}

	public void setFdMessages(String fdMessages) {
		this.fdMessages = (String) writeLazyField("fdMessages", this.fdMessages, fdMessages);
	}

	public String getFdIsErr() {
		return fdIsErr;
	}

	public void setFdIsErr(String fdIsErr) {
		this.fdIsErr = fdIsErr;
	}

    public String getFuncName() {
        return funcName;
    }
    public void setFuncName(String funcName) {
        this.funcName = funcName;
    }

    public String getFuncId() {
        return funcId;
    }
    public void setFuncId(String funcId) {
        this.funcId = funcId;
    }
    public String getFdSourceFuncInXml() {
        // The source function's input XML takes the lazy path as well.
        return (String) readLazyField("fdSourceFuncInXml", this.fdSourceFuncInXml);
    }

    public void setFdSourceFuncInXml(String fdSourceFuncInXml) {
        this.fdSourceFuncInXml = (String) writeLazyField("fdSourceFuncInXml", this.fdSourceFuncInXml, fdSourceFuncInXml);
    }

    public String getFdSourceFuncOutXml() {
        return (String) readLazyField("fdSourceFuncOutXml", this.fdSourceFuncOutXml);
    }

    public void setFdSourceFuncOutXml(String fdSourceFuncOutXml) {
        // The old value is passed along with the new one, as in the other lazy setters.
        this.fdSourceFuncOutXml = (String) writeLazyField("fdSourceFuncOutXml", this.fdSourceFuncOutXml,
                fdSourceFuncOutXml);
    }

    public String getFdEnviromentId() {
        return this.fdEnviromentId;
    }

    public void setFdEnviromentId(String fdEnviromentId) {
        this.fdEnviromentId = fdEnviromentId;
    }

}
