/*
 * Filters date properties by calendar month. doOptionFilter offers twelve fixed options valued "1"
 * to "12". doResultFilter pads the chosen values to two digits and compares them with a
 * database-specific expression that pulls the month out of the date column. The expression is
 * chosen from the configured "hibernate.dialect", so every where-fragment depends on that setting
 * being present.
 */
package com.selnotix.kmss.sys.property.filter;

import com.selnotix.kmss.common.dao.HQLParameter;
import com.selnotix.kmss.common.dao.HQLWrapper;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.property.constant.SysPropertyConstant;
import com.selnotix.kmss.sys.property.filter.hql.HQLFragment;
import com.selnotix.kmss.sys.property.model.SysPropertyDefine;
import com.selnotix.kmss.sys.property.model.SysPropertyFilterSetting;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.Arrays;

public class SysPropertyMonthFilter implements ISysPropertyFilter, SysPropertyConstant {
    @Override
    public boolean accept(SysDictModel sysDictModel, SysPropertyDefine sysPropertyDefine) throws Exception {
        String type = sysPropertyDefine.getFdType();
        String displayType = sysPropertyDefine.getFdDisplayType();
        // Only Date or DateTime defines shown with the "calendar" display type are accepted; other
        // combinations go to other filters.
        if ((!"DateTime".equals(type) && !"Date".equals(type)) || !"calendar".equals(displayType))
            return false;
        return true;
    }

    @Override
    public FilterItem doOptionFilter(SysDictModel sysDictModel, SysPropertyFilterSetting filterSetting) {
        FilterItem filterItem = new FilterItem();
        // The loop runs i from 1 to 12. Each option's name is the number followed by a suffix
        // character, and its value is the plain number, so "3" rather than "03".
        for (int i = 1; i < 13; i++) {
            FilterOption op = new FilterOption(new StringBuilder(String.valueOf(i)).append("月").toString(),
                    String.valueOf(i));
            filterItem.addOption(op);
        }
        filterItem.setType("enum");
        return filterItem;
    }

    @Override
    public HQLFragment doResultFilter(SysDictModel sysDictModel, String parpertyName, String value) {
        HQLFragment hqlFragment = new HQLFragment();
        String val = format(value);
        if (StringUtil.isNotNull(val))
            if (val.indexOf(getSplitStr()) > 0) {
                String[] newStr = val.split(getSplitStr());
                String[] manths = new String[newStr.length];
                for (int i = 0; i < newStr.length; i++) {
                    manths[i] = getMonth(newStr[i]);
                }
                // The left side is the month expression, but the IN parameter prefix is built from
                // the raw parpertyName + "0_".
                HQLWrapper hqlWrapper = HQLUtil.buildPreparedLogicIN(findStrByDatabase(parpertyName),
                        new StringBuilder(String.valueOf(parpertyName)).append("0_").toString(), Arrays.asList(manths));
                hqlFragment.setWhereBlock(hqlWrapper.getHql());
                hqlFragment.setParameters(hqlWrapper.getParameterList());
                return hqlFragment;
            } else {
                String index = new StringBuilder("month_").append(HQLUtil.getFieldIndex()).toString();
                hqlFragment.setWhereBlock(new StringBuilder(String.valueOf(findStrByDatabase(parpertyName)))
                        .append(" = :").append(index).toString());
                // The single value is padded too, so option value "3" is compared as "03" against
                // the two-character month text.
                hqlFragment.setParameter(new HQLParameter(index, getMonth(val)));
            }
        return hqlFragment;
    }

    protected String format(String str) {
        return str;
    }

    protected String getSplitStr() {
        return ";";
    }

    /**
     * Pads to two characters because the dialect expressions return a two-digit month: "3" becomes
     * "03", while "12" and "" are returned as they are.
     */
    private String getMonth(String str) {
        if (str.length() == 1)
            return new StringBuilder("0").append(str).toString();
        return str;
    }

    // Builds a dialect-specific expression that yields the two-digit month of the date column
    private String findStrByDatabase(String parpertyName) {
        String returnStr = "";
        // The dialect name is matched by substring, so any dialect class whose name contains one
        // of the three names picks that expression.
        String databaseDialect = ResourceUtil.getKmssConfigString("hibernate.dialect");
        // On SQL Server, convert style 20 renders "yyyy-mm-dd hh:mi:ss", left(...,7) keeps
        // "yyyy-mm" and right(...,2) leaves "mm". The MySQL branch takes characters 6 to 7 of the
        // value's string form "yyyy-mm-dd".
        if (databaseDialect.indexOf("SQLServer") >= 0)
            returnStr = new StringBuilder("right(left(convert(varchar(100),").append(parpertyName)
                    .append(",20),7),2)").toString();
        else if (databaseDialect.indexOf("Oracle") >= 0)
            returnStr = new StringBuilder("to_char(").append(parpertyName).append(",${MM}$)").toString();
        else if (databaseDialect.indexOf("MySQL") >= 0)
            returnStr = new StringBuilder("SUBSTR(").append(parpertyName).append(",6,2)").toString();
        return returnStr;
    }
}
