/*
 * Builds range filters for numeric text properties. doOptionFilter turns the "scope" array in the
 * filter setting's parameters into preset min/max options whose values look like "min;max", or
 * marks the item as a free range when no parameters are set. doResultFilter parses those strings
 * back into comparisons, between clauses or equality. Every bound passes through toNumber and is
 * written into the where block as a literal, not bound as a parameter.
 */
package com.selnotix.kmss.sys.property.filter;

import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.property.filter.hql.HQLFragment;
import com.selnotix.kmss.sys.property.model.SysPropertyFilterSetting;
import com.selnotix.kmss.util.StringUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * Inherits accept, format and getSplitStr from SysPropertyTextFilter and replaces option building
 * and result filtering.
 */
public class SysPropertyNumberTextFilter extends SysPropertyTextFilter {
    @Override
    public FilterItem doOptionFilter(SysDictModel sysDictModel, SysPropertyFilterSetting filterSetting)
            throws Exception {
        FilterItem filterItem = new FilterItem();
        // Preset ranges come only from the setting's fdParams JSON. Without it the item is a
        // free-entry range with null options.
        if (StringUtil.isNotNull(filterSetting.getFdParams())) {
            List<FilterOption> list = new ArrayList<FilterOption>();
            // The parameters are expected as an object holding a "scope" array of {fdMin, fdMax}
            // objects.
            JSONArray jsonOj = JSONObject.fromObject(filterSetting.getFdParams()).getJSONArray("scope");
            int len = jsonOj.size();
            for (int i = 0; i < len; i++) {
                FilterOption fOption = new FilterOption();
                JSONObject tempJson = JSONObject.fromObject(jsonOj.get(i));
                // A bound stored as the text "null" is treated the same as a blank one.
                String min = "null".equals(tempJson.getString("fdMin")) ? "" : tempJson.getString("fdMin");
                String max = "null".equals(tempJson.getString("fdMax")) ? "" : tempJson.getString("fdMax");
                // The label depends on which bounds are present: {10, 20} gives "10-20", and {10,
                // blank} gives a prefix label followed by "10".
                if ((StringUtil.isNotNull(min)) && (StringUtil.isNotNull(max))) {
                    fOption.setName(new StringBuilder(String.valueOf(min)).append("-").append(max).toString());
                } else if (StringUtil.isNotNull(min))
                    fOption.setName(new StringBuilder("大于").append(min).toString());
                else {
                    // This branch also handles an entry with both bounds blank, whose label is the
                    // prefix alone.
                    fOption.setName(new StringBuilder("小于").append(max).toString());
                }
                // The value always keeps both slots, so {10, blank} gives "10;" and {blank, 20}
                // gives ";20". doResultFilter decodes this format.
                fOption.setValue(new StringBuilder(String.valueOf(min)).append(";").append(max).toString());
                list.add(fOption);
            }
            filterItem.setOptions(list);
            // "_range" marks the preset list, while the else branch uses "range" with
            // setIsRange(true) for free entry.
            filterItem.setType("_range");
        } else {
            filterItem.setIsRange(true);
            filterItem.setOptions(null);
            filterItem.setType("range");
        }
        return filterItem;
    }

    @Override
    public HQLFragment doResultFilter(SysDictModel sysDictModel, String parpertyName, String value) throws Exception {
        HQLFragment hqlFragment = new HQLFragment();
        String val = format(value);
        if (StringUtil.isNotNull(val)) {
            // Unlike the enum filters, a separator at index 0 also counts, so ";20" takes the
            // range path.
            if (val.indexOf(getSplitStr()) >= 0) {
                String[] newStr = val.split(getSplitStr());
                // Two parts: ";20" splits to ["", "20"] giving "p <=20", and "5;10" gives "p >=5
                // and p <=10". When only one side is present it is concatenated with an empty
                // string.
                if (newStr.length == 2) {
                    String index1 = "";
                    String index2 = "";
                    if (StringUtil.isNotNull(newStr[0]))
                        index1 = new StringBuilder(String.valueOf(parpertyName)).append(" >=").append(toNumber(newStr[0]))
                                .toString();
                    if (StringUtil.isNotNull(newStr[1]))
                        index2 = new StringBuilder(String.valueOf(parpertyName)).append(" <=").append(toNumber(newStr[1]))
                                .toString();
                    if ((StringUtil.isNotNull(index1)) || (StringUtil.isNotNull(index2))) {
                        if ((StringUtil.isNotNull(index1)) && (StringUtil.isNotNull(index2)))
                            hqlFragment.setWhereBlock(new StringBuilder(String.valueOf(index1)).append(" and ")
                                    .append(index2).toString());
                        else {
                            hqlFragment.setWhereBlock(new StringBuilder(String.valueOf(index1)).append(index2)
                                    .toString());
                        }
                    }
                } else {
                    // String.split drops trailing empty parts, so "10;" arrives here as ["10"] and
                    // becomes "p >=10".
                    if (newStr.length == 1) {
                        if (StringUtil.isNotNull(newStr[0]))
                            if (val.indexOf(";") == 0)
                                hqlFragment.setWhereBlock(
                                        new StringBuilder(String.valueOf(parpertyName)).append(" <=").append(
                                                toNumber(newStr[0])).toString());
                            else {
                                hqlFragment.setWhereBlock(
                                        new StringBuilder(String.valueOf(parpertyName)).append(" >=").append(
                                                toNumber(newStr[0])).toString());
                            }
                    } else {
                        // More than two parts: consecutive pairs become OR-ed between clauses. For
                        // example "1;5;10;20" gives "p between 1 and 5 or p between 10 and 20",
                        // and a blank or missing bound leaves that side of the range open.
                        int len = newStr.length;
                        // This branch is also reached when the split gives zero parts, as for ";".
                        // The loop then never runs and the where block is set to an empty string.
                        StringBuffer sb = new StringBuffer();
                        String index1 = "";
                        String index2 = "";
                        for (int i = 0; i < len; i += 2) {
                            if (i > 0)
                                sb.append(" or ");
                            // Blank parts are checked after trimming, so a space-only bound leaves
                            // that side of the range open, just like an empty one.
                            index1 = "".equals(newStr[i].trim()) ? "" : toNumber(newStr[i]);
                            if (i + 1 < len)
                                index2 = "".equals(newStr[(i + 1)].trim()) ? "" : toNumber(newStr[(i + 1)]);
                            else
                                index2 = "";
                            if (StringUtil.isNotNull(index1) && StringUtil.isNotNull(index2))
                                sb.append(new StringBuilder(String.valueOf(parpertyName)).append(" between ")
                                        .append(index1).append(" and ").append(index2).toString());
                            else if (StringUtil.isNotNull(index1))
                                sb.append(parpertyName).append(" >=").append(index1);
                            else if (StringUtil.isNotNull(index2))
                                sb.append(parpertyName).append(" <=").append(index2);
                            else
                                sb.append(parpertyName).append(" is not null");
                        }
                        hqlFragment.setWhereBlock(sb.toString());
                        return hqlFragment;
                    }
                }
            } else {
                // A value without any separator is an exact match, such as "7" giving "p = 7".
                hqlFragment.setWhereBlock(new StringBuilder(String.valueOf(parpertyName)).append(" = ")
                        .append(toNumber(val)).toString());
            }
        }
        return hqlFragment;
    }

    /**
     * new BigDecimal throws NumberFormatException for text that is not a decimal number, so only
     * numeric text is returned. The BigDecimal itself is discarded, and the trimmed original text
     * is what goes into the clause.
     */
    private String toNumber(String str) {
        String s = str.trim();
        new BigDecimal(s);
        return s;
    }
}
