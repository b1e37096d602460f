/*
 * Persistent flow-number record tied to a SysNumberMain. It holds simplified content text, the
 * current counter, pre-generated and virtual values, limit settings and a date field. The
 * simplified content is stored in a lazily loaded large-text field, and the getter falls back to a
 * cached plain field or to sysNumberMainService. Cloning produces a new unsaved record with the
 * counter reset. A static property map drives conversion into SysNumberMainFlowForm.
 */
package com.selnotix.kmss.sys.number.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseCoreInnerModel;
import com.selnotix.kmss.sys.hibernate.spi.InterceptFieldEnabled;
import com.selnotix.kmss.sys.number.forms.SysNumberMainFlowForm;
import com.selnotix.kmss.sys.number.service.ISysNumberMainService;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.Date;

/**
 * 流水号编号实体内容对象
 */
public class SysNumberMainFlow extends BaseCoreInnerModel implements Cloneable, InterceptFieldEnabled{

	private static final long serialVersionUID = 394087158660736568L;

	protected String fdContentSimple;
	protected String fdContentSimpleClob;
	
	protected Integer fdFlowNum;// 当前流水号

	/**
	 * Returns the large-text value whenever it is non-empty. Otherwise the plain field is filled
	 * from sysNumberMainService by fdId, but only when it is empty, and the filled value is reused
	 * on later calls.
	 */
	public String getFdContentSimple() {
		// 先从大字段中获取
		String value = getFdContentSimpleClob();
		if (StringUtil.isNotNull(value)) {
			return value;
		}
		if (StringUtil.isNull(this.fdContentSimple)) {
			ISysNumberMainService service = (ISysNumberMainService) SpringBeanUtil
					.getBean("sysNumberMainService");
			fdContentSimple = service.getMainFlowFdContentSimple(fdId);
		}
		return fdContentSimple;
	}
 
	/**
	 * Writes go only to the large-text field, so the plain field keeps whatever was loaded. A null
	 * or empty input stores an empty string, which makes the getter fall back to the plain field
	 * or the service lookup.
	 */
	public void setFdContentSimple(String fdContentSimple) {
		if(StringUtil.isNotNull(fdContentSimple)) {
			setFdContentSimpleClob(fdContentSimple);
		} else {
			setFdContentSimpleClob("");
		}
	}

	/**
	 * Reads and writes go through the lazy-field helpers, so the large-text column can be loaded
	 * on demand.
	 */
	public String getFdContentSimpleClob() {
		return (String) readLazyField("fdContentSimpleClob",fdContentSimpleClob);
	}

	public void setFdContentSimpleClob(String fdContentSimpleClob) {
		this.fdContentSimpleClob = (String) writeLazyField("fdContentSimpleClob", this.fdContentSimpleClob, fdContentSimpleClob);
	}

	public Integer getFdFlowNum() {
		return fdFlowNum;
	}
	public void setFdFlowNum(Integer fdFlowNum) {
		this.fdFlowNum = fdFlowNum;
	}
	
	protected SysNumberMain fdNumberMain;
	public SysNumberMain getFdNumberMain() {
		return fdNumberMain;
	}

	public void setFdNumberMain(SysNumberMain fdNumberMain) {
		this.fdNumberMain = fdNumberMain;
	}
	
	
	@Override
	public Class getFormClass() {
		return SysNumberMainFlowForm.class;
	}
	
	/**
	 * One map is shared by every instance and built on the first call. It holds the parent's
	 * mappings plus the two fdNumberMain paths, mapped to fdNumberMainId and fdNumberMainName.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;
	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if(toFormPropertyMap == null){
			toFormPropertyMap=new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			toFormPropertyMap.put("fdNumberMain.fdId", "fdNumberMainId");
			toFormPropertyMap.put("fdNumberMain.fdName", "fdNumberMainName");
		}
		return toFormPropertyMap;
	}
	
	protected Date fdBeforeGetDate;
	public Date getFdBeforeGetDate() {
		return fdBeforeGetDate;
	}

	public void setFdBeforeGetDate(Date fdBeforeGetDate) {
		this.fdBeforeGetDate = fdBeforeGetDate;
	}

	// 预先生成未使用的流水号编码
	protected String fdFlowNumberContent;
	public String getFdFlowNumberContent() {
		return fdFlowNumberContent;
	}

	public void setFdFlowNumberContent(String fdFlowNumberContent) {
		this.fdFlowNumberContent = fdFlowNumberContent;
	}

	protected String fdVirtualNumberValue;// 虚拟编号值

	public String getFdVirtualNumberValue() {
		return fdVirtualNumberValue;
	}

	public void setFdVirtualNumberValue(String fdVirtualNumberValue) {
		this.fdVirtualNumberValue = fdVirtualNumberValue;
	}

	
	
	protected String fdLimits;// 流水号限制
	public String getFdLimits() {
		return fdLimits;
	}

	public void setFdLimits(String fdLimits) {
		this.fdLimits = fdLimits;
	}

	protected String fdLimitsValue;// 流水号限制 当前的值

	public String getFdLimitsValue() {
		return fdLimitsValue;
	}

	public void setFdLimitsValue(String fdLimitsValue) {
		this.fdLimitsValue = fdLimitsValue;
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException {
		// The copy drops fdId so that it is stored as a new record, and it sets the counter to -1
		// and the date to DateUtil.getDate(0). All other field values come from super.clone().
		SysNumberMainFlow flow = (SysNumberMainFlow) super.clone();
		flow.setFdId(null);
        flow.setFdFlowNum(-1);// 重置流水号
        flow.setFdBeforeGetDate(DateUtil.getDate(0));
        return flow;
    }
}
