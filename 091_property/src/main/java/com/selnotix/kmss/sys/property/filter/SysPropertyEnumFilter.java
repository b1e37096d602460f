/*
 * Builds option lists and HQL where-fragments for properties shown as radio buttons or select
 * lists. doOptionFilter builds the choices from one of two sources: an option string kept in the
 * define's "fd_options" parameter, or the rows of an SQL query run on a named data source.
 * doResultFilter turns the chosen value into either an equality test or an IN list. The format and
 * getSplitStr hooks control how that value is read. The Long and String enum subclasses reuse the
 * option side and replace accept and doResultFilter.
 */
package com.selnotix.kmss.sys.property.filter;

import com.selnotix.kmss.common.dao.HQLParameter;
import com.selnotix.kmss.common.dao.HQLWrapper;
import com.selnotix.kmss.component.dbop.ds.DSAction;
import com.selnotix.kmss.component.dbop.ds.DSTemplate;
import com.selnotix.kmss.component.dbop.ds.DataSet;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.property.constant.SysPropertyConstant;
import com.selnotix.kmss.sys.property.filter.hql.HQLFragment;
import com.selnotix.kmss.sys.property.model.SysPropertyDefine;
import com.selnotix.kmss.sys.property.model.SysPropertyFilterSetting;
import com.selnotix.kmss.sys.property.util.SysPropertyUtil;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.StringUtil;

import edu.emory.mathcs.backport.java.util.Arrays;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.Iterator;
import java.util.Map;

/**
 * Base of the enum filters in this package: doOptionFilter is shared with the subclasses, and
 * doResultFilter reads its input only through the format and getSplitStr hooks.
 */
public class SysPropertyEnumFilter implements ISysPropertyFilterEnum, SysPropertyConstant {
    /**
     * The data type is not checked, so any radio or select define is accepted and checkbox defines
     * are rejected.
     */
    public boolean accept(SysDictModel sysDictModel, SysPropertyDefine sysPropertyDefine) throws Exception {
        String displayType = sysPropertyDefine.getFdDisplayType();
        if (!"radio".equals(displayType) && !"select".equals(displayType)) {
            return false;
        }
        return true;
    }

    @Override
    public FilterItem doOptionFilter(SysDictModel dict, SysPropertyFilterSetting filter) throws Exception {
        // Passes a null pValue through to SysPropertyUtil.getOptionMap, which is the only place
        // the three-argument form uses it.
        return doOptionFilter(dict, filter, null);
    }

    @Override
    public FilterItem doOptionFilter(SysDictModel sysDictModel, SysPropertyFilterSetting filter, String pValue)
            throws Exception {
        FilterItem filterItem = new FilterItem();
        SysPropertyDefine define = filter.getFdDefine();
        // The "fd_options_source" parameter picks the branch: "input", "sql", or anything else,
        // which yields an item with no options.
        String optionsSource = SysPropertyUtil.getParamString(define, "fd_options_source");
        if ("input".equals(optionsSource)) {
            String options = SysPropertyUtil.getParamString(define, "fd_options");
            Map<String, String> optionMap = SysPropertyUtil.getOptionMap(options, pValue);
            filterItem = new FilterItem();
            FilterOption op;
            for (Iterator<Map.Entry<String, String>> iters = optionMap.entrySet().iterator(); iters.hasNext();) {
                Map.Entry<String, String> entry = iters.next();
                // Each map key is passed as the first FilterOption argument and each map value as
                // the second, in the map's iteration order.
                op = new FilterOption(entry.getKey(), entry.getValue());
                filterItem.addOption(op);
            }
        } else if ("sql".equals(optionsSource)) {
            String dataSource = SysPropertyUtil.getParamString(define, "fd_data_source");
            String sql = SysPropertyUtil.getParamString(define, "fd_sql");
            // If the data source is null or the SQL is blank, filterItem keeps the empty item made
            // at the top, and it is still typed "enum" below.
            if ((dataSource != null) && (StringUtil.isNotNull(sql)))
                filterItem = (FilterItem) DSTemplate.execute(dataSource, new DSAction<String>(sql) {
                    public Object doAction(DataSet ds, String sql) throws Exception {
                        ResultSet rs = ds.executeQuery(sql);
                        ResultSetMetaData rsmd = rs.getMetaData();
                        // Columns past the second are ignored, so a query returning (id, label,
                        // extra) is handled like (id, label).
                        int col = rsmd.getColumnCount();
                        if (col > 2) {
                            col = 2;
                        }
                        FilterItem filterItem = new FilterItem();
                        FilterOption op;
                        while (rs.next()) {
                            if (col == 2) {
                                // With two columns, column 2 goes in the first argument slot and
                                // column 1 in the second, mirroring the key/value order of the
                                // input branch. A one-column row fills both slots with the same
                                // text.
                                op = new FilterOption(rs.getString(2), rs.getString(1));
                                filterItem.addOption(op);
                            } else {
                                op = new FilterOption(rs.getString(1), rs.getString(1));
                                filterItem.addOption(op);
                            }
                        }
                        return filterItem;
                    }
                });
        } else {
            filterItem = new FilterItem();
        }
        // Reached on every branch, so callers always get an "enum" item, even when it has no
        // options.
        filterItem.setType("enum");
        return filterItem;
    }

    @Override
    public HQLFragment doResultFilter(SysDictModel sysDictModel, String parpertyName, String value) throws Exception {
        HQLFragment hqlFragment = new HQLFragment();
        String val = format(value);
        if (StringUtil.isNotNull(val)) {
            // The separator must appear after the first character. "a;b" builds an IN list, while
            // ";a" (separator at index 0) falls to the equality branch and is compared as the
            // whole string ";a".
            if (val.indexOf(getSplitStr()) > 0) {
                // The IN parameters take the prefix parpertyName + "0_". String.split drops
                // trailing empty parts, so "a;b;" still gives just the two values a and b.
                HQLWrapper hqlWrapper = HQLUtil.buildPreparedLogicIN(parpertyName,
                        new StringBuilder(String.valueOf(parpertyName)).append("0_").toString(),
                        Arrays.asList(val.split(getSplitStr())));
                hqlFragment.setWhereBlock(hqlWrapper.getHql());
                hqlFragment.setParameters(hqlWrapper.getParameterList());
            } else {
                // The parameter name is "enum_" followed by the next HQLUtil.getFieldIndex()
                // value, and it is bound to the value without the value being parsed.
                String index = new StringBuilder("enum_").append(HQLUtil.getFieldIndex()).toString();
                hqlFragment.setWhereBlock(new StringBuilder(String.valueOf(parpertyName)).append(" = :").append(index)
                        .toString());
                hqlFragment.setParameter(new HQLParameter(index, val));
            }
        }
        return hqlFragment;
    }

    /**
     * Returns the input unchanged; every doResultFilter in this hierarchy reads its value through
     * this hook, so an override changes what all of them parse.
     */
    protected String format(String str) {
        return str;
    }

    /**
     * The separator is passed to String.split, which treats it as a regular expression; ";" has no
     * special meaning there.
     */
    protected String getSplitStr() {
        return ";";
    }
}
