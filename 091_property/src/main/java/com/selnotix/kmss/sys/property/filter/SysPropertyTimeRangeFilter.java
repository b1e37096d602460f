/*
 * Filters dictionary properties whose type is DateTime, Date or Time and that are shown with a
 * calendar. doOptionFilter describes the calendar picker the filter UI opens, choosing the dialog
 * function and the item type from the define's fd_date_type parameter. doResultFilter turns a
 * "start;end" value into HQL bounds. Each bound compares a column expression that
 * findStrByDatabase picks from the configured Hibernate dialect and from the bound's length, so
 * the column is read in a form that matches the typed text.
 */
package com.selnotix.kmss.sys.property.filter;

import com.selnotix.kmss.common.dao.HQLParameter;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.property.filter.hql.HQLFragment;
import com.selnotix.kmss.sys.property.model.SysPropertyDefine;
import com.selnotix.kmss.sys.property.model.SysPropertyFilterSetting;
import com.selnotix.kmss.sys.property.util.SysPropertyUtil;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

public class SysPropertyTimeRangeFilter implements ISysPropertyFilter {
    
    @Override
    public boolean accept(SysDictModel sysDictModel, SysPropertyDefine sysPropertyDefine) throws Exception {
        String type = sysPropertyDefine.getFdType();
        String displayType = sysPropertyDefine.getFdDisplayType();
        if(!(("DateTime".equals(type) || "Date".equals(type) || "Time".equals(type)) && "calendar".equals(displayType)))
        {
            return false;
        }
        return true;
    }

    @Override
    public FilterItem doOptionFilter(SysDictModel sysDictModel,	SysPropertyFilterSetting sysPropertyFilterSetting) {
    	
    	FilterItem filterItem = new FilterItem();
    	filterItem.setIsCalendar(true);
    	String dialogJs = "";
    	if(sysPropertyFilterSetting!=null) {
    		SysPropertyDefine define = sysPropertyFilterSetting.getFdDefine();
    		if(define!=null) {
    			String dateType = SysPropertyUtil.getParamString(define, "fd_date_type");
    	    	if(StringUtil.isNotNull(dateType)) {
    	    		// An fd_date_type of "X" yields the dialog function "selectX"; an empty
    	    		// parameter leaves dialogJs empty, so the default below applies.
    	    		dialogJs = new StringBuilder("select").append(dateType).toString();
    	    	}
    		}
    	}
    	if(StringUtil.isNull(dialogJs)) {
    		dialogJs = "selectDate";
    	}
		// The "!{nameField}" placeholder is kept as written, and calendar_Sel_After is passed as
		// the callback. Example: with no date type the option becomes
		// "selectDate(window.event,'!{nameField}', null, calendar_Sel_After)".
		filterItem.setDialogJsOption(new StringBuilder().append(dialogJs).append("(window.event,'!{nameField}', null, calendar_Sel_After)").toString());
    	String type = "Date";
    	if(sysPropertyFilterSetting!=null) {
    		SysPropertyDefine define = sysPropertyFilterSetting.getFdDefine();
    		if(define!=null) {
    			// Like the dialog name, this falls back to "Date" when fd_date_type is empty.
    			// "Date" also remains when there is no setting or define.
    			String dateType = SysPropertyUtil.getParamString(define, "fd_date_type");
    			if(StringUtil.isNotNull(dateType)) {
    				type = dateType;
    			}
    		}
    	}
    	filterItem.setType(type);
        return filterItem;
    }

    @Override
    public HQLFragment doResultFilter(SysDictModel sysDictModel, String parpertyName, String value) {
    	HQLFragment hqlFragment = new HQLFragment();
    	String[] vals = format(value).split(";");
    	if(StringUtil.isNotNull(vals[0])) {
    		String p = findStrByDatabase(parpertyName, vals[0]);
    		// Each bound takes a fresh index from HQLUtil, so its parameter name differs from the
    		// other bound's.
    		String index = new StringBuilder("datetime_").append(HQLUtil.getFieldIndex()).toString();
    		hqlFragment.setWhereBlock(new StringBuilder(p).append(" >= :").append(index).toString());
    		hqlFragment.setParameter(new HQLParameter(index, vals[0]));
    	}
    	if(vals.length>1 && StringUtil.isNotNull(vals[1])) {
    		String p = findStrByDatabase(parpertyName, vals[1]);
    		String index = new StringBuilder("datetime_").append(HQLUtil.getFieldIndex()).toString();
    		// The upper bound is joined onto whatever the lower bound produced, so a row must
    		// satisfy both bounds.
    		hqlFragment.setWhereBlock(StringUtil.linkString(hqlFragment.getWhereBlock(), " and ", new StringBuilder(p).append(" <= :").append(index).toString()));
    		hqlFragment.setParameter(new HQLParameter(index, vals[1]));
    	}
        return hqlFragment;
    }
    
    /**
     * Subclasses can override this to rewrite the raw value before it is split; here it is
     * returned unchanged.
     */
    protected String format(String str) {
    	return str;
    }
    
    protected String getSplitStr() {
    	return ";";
    }
    
    /**
     * Lengths 5, 10 and 16 each select a different expression that renders the column as text in a
     * form compared against the bound. Any other length, or a dialect other than SQL Server,
     * Oracle, DB2 or MySQL, leaves the bare property name.
     */
    private String findStrByDatabase(String parpertyName,String val){
    	String returnStr = parpertyName;
		String databaseDialect = ResourceUtil.getKmssConfigString("hibernate.dialect");
		// The length checks are separate ifs, but a value has only one length, so at most one
		// rewrite applies.
		if(databaseDialect.indexOf("SQLServer") >=0){
			if(val.length() == 5){
				returnStr = new StringBuilder("right(left(convert(varchar(100),").append(parpertyName).append(",20),16),5)").toString();
			}
			if(val.length() == 10){
				returnStr = new StringBuilder("left(convert(varchar(100),").append(parpertyName).append(",20),10)").toString();
			}
			if(val.length() == 16){
				returnStr = new StringBuilder("left(convert(varchar(100),").append(parpertyName).append(",20),16)").toString();
			}
			
		}else if(databaseDialect.indexOf("Oracle") >=0||databaseDialect.indexOf("DB2") >=0){
			if(val.length() == 5){
				returnStr = new StringBuilder("to_char(").append(parpertyName).append(",${MI:SS}$)").toString();
			}
			if(val.length() == 10){
				returnStr = new StringBuilder("to_char(").append(parpertyName).append(",${yyyy-MM-dd}$)").toString();
			}
			if(val.length() == 16){
				returnStr = new StringBuilder("to_char(").append(parpertyName).append(",${yyyy-MM-dd HH24:MI:SS}$)").toString();		
			}
		}else if(databaseDialect.indexOf("MySQL")>=0){
			if(val.length() == 5){
				// For a 5-character bound, MySQL compares SUBSTR(p,12,5), the five characters that
				// start at position 12 of the column's text.
				returnStr = new StringBuilder("SUBSTR(").append(parpertyName).append(",12,5)").toString();
			}
			if(val.length() == 10){
				returnStr = new StringBuilder("SUBSTR(").append(parpertyName).append(",1,10)").toString();
			}
			if(val.length() == 16){
				returnStr = new StringBuilder("SUBSTR(").append(parpertyName).append(",1,16)").toString();
			}
		}
		return returnStr;
    }
}
