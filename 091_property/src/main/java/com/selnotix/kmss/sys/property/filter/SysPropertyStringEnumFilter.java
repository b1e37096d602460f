/*
 * Narrows the enum filter to String-typed defines. It makes result filtering depend on whether the
 * property is shown as checkboxes, looked up from the property cache by the last segment of the
 * property path. A checkbox property can hold several options joined by ";", so each chosen option
 * is matched with three like patterns plus one equality. Other display types use the inherited
 * IN-list or equality logic.
 */
package com.selnotix.kmss.sys.property.filter;

import com.selnotix.kmss.common.dao.HQLParameter;
import com.selnotix.kmss.common.dao.HQLWrapper;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.property.constant.SysPropertyConstant;
import com.selnotix.kmss.sys.property.filter.hql.HQLFragment;
import com.selnotix.kmss.sys.property.model.SysPropertyDefine;
import com.selnotix.kmss.sys.property.util.SysPropertyCache;
import com.selnotix.kmss.sys.property.util.SysPropertyCacheUtil;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.StringUtil;

import edu.emory.mathcs.backport.java.util.Arrays;

import java.util.ArrayList;
import java.util.List;

/**
 * Reuses the inherited option building, format and getSplitStr; only accept and doResultFilter
 * change.
 */
public class SysPropertyStringEnumFilter extends SysPropertyEnumFilter implements SysPropertyConstant {
    /**
     * Accepts String-typed defines displayed as radio, checkbox or select.
     */
    public boolean accept(SysDictModel sysDictModel, SysPropertyDefine sysPropertyDefine) throws Exception {
        String displayType = sysPropertyDefine.getFdDisplayType();
        String type = sysPropertyDefine.getFdType();
        if ((!"String".equals(type))
                || ((!"radio".equals(displayType)) && (!"checkbox".equals(displayType)) && (!"select".equals(displayType))))
            return false;
        return true;
    }

    @Override
    public HQLFragment doResultFilter(SysDictModel sysDictModel, String parpertyName, String value) throws Exception {
        HQLFragment hqlFragment = new HQLFragment();
        String val = format(value);
        boolean isCheckbox = false;
        // The cache key is the text after the last "." of parpertyName, so "a.b.fdColor" looks up
        // "fdColor", and a name without a dot is used whole.
        SysPropertyCache.DefineCache dc = SysPropertyCacheUtil
                .getDefineByStructureName(parpertyName.substring(parpertyName.lastIndexOf(".") + 1, parpertyName.length()));
        // The display type comes from the cache, not from a define argument. It is read before the
        // value is checked, so the lookup runs even for blank values.
        if ("checkbox".equals(dc.getDisplayType()))
            isCheckbox = true;
        if (StringUtil.isNotNull(val))
            if (val.indexOf(getSplitStr()) > 0) {
                if (isCheckbox) {
                    String[] strs = val.split(getSplitStr());
                    StringBuffer sb = new StringBuffer("(");
                    List<HQLParameter> pList = new ArrayList<HQLParameter>();
                    for (int i = 0; i < strs.length; i++) {
                        // Four fresh parameter names are taken from HQLUtil.getFieldIndex() for
                        // each option, so "a;b" uses eight in total.
                        String index = new StringBuilder("enum_").append(HQLUtil.getFieldIndex()).toString();
                        String index2 = new StringBuilder("enum_").append(HQLUtil.getFieldIndex()).toString();
                        String index3 = new StringBuilder("enum_").append(HQLUtil.getFieldIndex()).toString();
                        String index4 = new StringBuilder("enum_").append(HQLUtil.getFieldIndex()).toString();
                        if (i != 0)
                            sb.append(" or ");
                        // Each option becomes one parenthesised group, and the groups are joined
                        // with or. "a;b" gives "((p like :e1 or p like :e2 or p like :e3 or p =
                        // :e4) or (... :e8))", so a row matches if it holds any chosen option.
                        sb.append("(").append(parpertyName).append(" like :").append(index).append(" or ")
                                .append(parpertyName).append(" like :").append(index2).append(" or ")
                                .append(parpertyName).append(" like :").append(index3).append(" or ")
                                .append(parpertyName).append(" = :").append(index4).append(")");
                        // Patterns for option x are "x;%", "%;x" (last element), "%;x;%" (inner
                        // element) and the exact value "x".
                        pList.add(new HQLParameter(index,
                                new StringBuilder(String.valueOf(strs[i])).append(";%").toString()));
                        pList.add(new HQLParameter(index2, new StringBuilder("%;").append(strs[i]).toString()));
                        pList.add(new HQLParameter(index3,
                                new StringBuilder("%;").append(strs[i]).append(";%").toString()));
                        pList.add(new HQLParameter(index4, strs[i]));
                    }
                    // Closes the outer parenthesis opened with the StringBuffer, so the whole
                    // or-chain stays grouped when callers combine it with other conditions.
                    sb.append(")");
                    hqlFragment.setWhereBlock(sb.toString());
                    hqlFragment.setParameters(pList);
                    return hqlFragment;
                }
                // Non-checkbox multi-selection falls back to a plain IN list, exactly as in the
                // base class.
                HQLWrapper hqlWrapper = HQLUtil.buildPreparedLogicIN(parpertyName,
                        new StringBuilder(String.valueOf(parpertyName)).append("0_").toString(),
                        Arrays.asList(val.split(getSplitStr())));
                hqlFragment.setWhereBlock(hqlWrapper.getHql());
                hqlFragment.setParameters(hqlWrapper.getParameterList());
            } else {
                // This name is taken before the checkbox test, so it serves as the first like
                // parameter in the checkbox case and as the equality parameter otherwise.
                String index = new StringBuilder("enum_").append(HQLUtil.getFieldIndex()).toString();
                // A single checkbox option gets the same four-way test as one group of the loop
                // above, but without the outer parentheses.
                if (isCheckbox) {
                    String index2 = new StringBuilder("enum_").append(HQLUtil.getFieldIndex()).toString();
                    String index3 = new StringBuilder("enum_").append(HQLUtil.getFieldIndex()).toString();
                    String index4 = new StringBuilder("enum_").append(HQLUtil.getFieldIndex()).toString();
                    StringBuffer bf = new StringBuffer();
                    bf.append("(").append(parpertyName).append(" like :").append(index).append(" or ")
                            .append(parpertyName).append(" like :").append(index2).append(" or ").append(parpertyName)
                            .append(" like :").append(index3).append(" or ").append(parpertyName).append(" = :")
                            .append(index4).append(")");
                    hqlFragment.setWhereBlock(bf.toString());
                    hqlFragment.setParameter(
                            new HQLParameter(index, new StringBuilder(String.valueOf(val)).append(";%").toString()));
                    hqlFragment.setParameter(new HQLParameter(index2, new StringBuilder("%;").append(val).toString()));
                    hqlFragment.setParameter(
                            new HQLParameter(index3, new StringBuilder("%;").append(val).append(";%").toString()));
                    hqlFragment.setParameter(new HQLParameter(index4, val));
                } else {
                    // For radio and select, a single value is an exact string match.
                    hqlFragment.setWhereBlock(new StringBuilder(String.valueOf(parpertyName)).append(" = :")
                            .append(index).toString());
                    hqlFragment.setParameter(new HQLParameter(index, val));
                }
            }
        return hqlFragment;
    }
}
