/*
 * Converts a property value given as display text into the value stored for a template's property
 * definition. setValue finds the property reference with that display name that belongs to the
 * given template, then reads the text according to the definition's display type. Tree and address
 * values are resolved by name to records and returned as id and name lists, option types are
 * mapped through the definition's option lines, dates are parsed and text is passed through. The
 * map has at most one entry, keyed by the structure name, and null means the template has no such
 * property. The service getters fetch Spring beans lazily and keep them in static fields.
 */
package com.selnotix.kmss.sys.property.util;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.service.ISysOrgElementService;
import com.selnotix.kmss.sys.property.model.SysPropertyDefine;
import com.selnotix.kmss.sys.property.model.SysPropertyReference;
import com.selnotix.kmss.sys.property.model.SysPropertyTemplate;
import com.selnotix.kmss.sys.property.model.SysPropertyTree;
import com.selnotix.kmss.sys.property.service.ISysPropertyReferenceService;
import com.selnotix.kmss.sys.property.service.ISysPropertyTreeService;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class SysPropertySetUtil {
    private static ISysPropertyReferenceService sysPropertyReferenceService;
    private static ISysPropertyTreeService sysPropertyTreeService;
    private static ISysOrgElementService sysOrgElementService;

    /**
     * The bean is looked up by name on first use and kept in the static field, so later calls
     * reuse it; the other two getters work the same way.
     */
    public static ISysPropertyReferenceService getSysPropertyReferenceService() {
        if (sysPropertyReferenceService == null) {
            sysPropertyReferenceService = (ISysPropertyReferenceService) SpringBeanUtil.getBean("sysPropertyReferenceService");
        }
        return sysPropertyReferenceService;
    }

    public static ISysPropertyTreeService getSysPropertyTreeService() {
        if (sysPropertyTreeService == null) {
            sysPropertyTreeService = (ISysPropertyTreeService) SpringBeanUtil.getBean("sysPropertyTreeService");
        }
        return sysPropertyTreeService;
    }

    public static ISysOrgElementService getSysOrgElementService() {
        if (sysOrgElementService == null) {
            sysOrgElementService = (ISysOrgElementService) SpringBeanUtil.getBean("sysOrgElementService");
        }
        return sysOrgElementService;
    }

    /**
     * 参数转换
     *
     * @param propTemplate
     * @param propertyName
     * @param propertyValue
     * @throws Exception
     */
    public static Map<String, Object> setValue(SysPropertyTemplate propTemplate, String propertyName,
            String propertyValue) throws Exception {
        SysPropertyReference reference = null;
        Map<String, Object> returnMap = new HashMap<String, Object>();
        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setWhereBlock("fdDisplayName=:propertyName");
        hqlInfo.setParameter("propertyName", propertyName);
        // Several references can share a display name across templates; the first whose template
        // id equals propTemplate's is used, and if none does, the method returns null.
        List<SysPropertyReference> refList = getSysPropertyReferenceService().findList(hqlInfo);
        for (SysPropertyReference ref : refList) {
            if (ref.getFdTemplate().getFdId().equals(propTemplate.getFdId())) {
                reference = ref;
                break;
            }
        }
        if (reference != null) {
            SysPropertyDefine define = reference.getFdDefine();
            Map map = define.getFdParamMap();
            Map<String, Object> tempmap = new HashMap<String, Object>();
            // For trees, the definition's fd_data_source parameter names the tree. Multi-valued
            // input is split on either the ASCII or the full-width semicolon.
            if ("tree".equals(define.getFdDisplayType())) {
                String treeId = (String) map.get("fd_data_source");
                String[] propertyValues = null;
                if (define.getFdIsMulti()) {
                    propertyValues = propertyValue.split("[;；]");
                } else {
                    propertyValues = new String[1];
                    propertyValues[0] = propertyValue;
                }
                String strName = "";
                String strId = "";
                for (int j = 0; j < propertyValues.length; j++) {
                    HQLInfo hql = new HQLInfo();
                    hql.setWhereBlock(
                            "hbmParent is not null and fdHierarchyId like :fdHierarchyId and fdName=:fdName");
                    // Only nodes with a parent whose hierarchy id starts with x<treeId>x are
                    // searched, matched by exact name, and only the first hit is taken.
                    hql.setParameter("fdHierarchyId", "x" + treeId + "x%");
                    hql.setParameter("fdName", propertyValues[j]);
                    SysPropertyTree tree = (SysPropertyTree) getSysPropertyTreeService().findFirstOne(hql);
                    // Names without a matching node are skipped, so the id and name lists may be
                    // shorter than the input but stay aligned; linkString joins each with ';'.
                    if (tree != null) {
                        strId = StringUtil.linkString(strId, ";", tree.getFdId());
                        strName = StringUtil.linkString(strName, ";", tree.getFdName());
                    }
                }
                tempmap.put("name", strName);
                tempmap.put("id", strId);
                returnMap.put(define.getFdStructureName(), tempmap);
            } else if ("radio".equals(define.getFdDisplayType())
                    || "checkbox".equals(define.getFdDisplayType())
                    || "select".equals(define.getFdDisplayType())) {
                String fd_options = (String) map.get("fd_options");
                // Each option line is checked twice: first the text before the first '|', then the
                // second '|'-separated part, or the whole line when there is no '|'. A match
                // yields everything after the first '|', e.g. line Red|1 matches input Red or 1
                // and gives 1, while a line without '|' gives itself.
                String[] optionsArray = fd_options.split("\r\n");
                if ("checkbox".equals(define.getFdDisplayType())) {
                    // Checkbox input may name several options. Every matching line adds its value
                    // plus ';', so Red;Blue with lines Red|1 and Blue|2 gives 1;2; with a trailing
                    // semicolon.
                    String[] propertyValues = propertyValue.split("[;；]");
                    String str = "";
                    for (int j = 0; j < propertyValues.length; j++) {
                        for (int k = 0; k < optionsArray.length; k++) {
                            boolean flag = false;
                            String string = StringUtils.substringBefore(optionsArray[k], "|");
                            if (propertyValues[j].equals(string)) {
                                flag = true;
                            }
                            if (!flag) {
                                String[] split = optionsArray[k].split("[|]");
                                string = split.length > 1 ? split[1] : split[0];
                                if (propertyValues[j].equals(string)) {
                                    flag = true;
                                }
                            }
                            if (flag) {
                                String v = optionsArray[k].substring(
                                        optionsArray[k].indexOf('|') + 1,
                                        optionsArray[k].length());
                                str += v + ";";
                            }

                        }
                    }
                    returnMap.put(define.getFdStructureName(), str);
                } else {

                    // Radio and select take only the first matching line and convert its value to
                    // Long or Double when fdType says so; a non-numeric value then throws
                    // NumberFormatException. With no match, no entry is added.
                    for (int i = 0; i < optionsArray.length; i++) {
                        boolean flag = false;
                        String str = StringUtils.substringBefore(optionsArray[i], "|");
                        if (propertyValue.equals(str)) {
                            flag = true;
                        }
                        if (!flag) {
                            String[] split = optionsArray[i].split("[|]");
                            str = split.length > 1 ? split[1] : split[0];
                            if (propertyValue.equals(str)) {
                                flag = true;
                            }
                        }
                        if (flag) {
                            String v = optionsArray[i].substring(
                                    optionsArray[i].indexOf('|') + 1,
                                    optionsArray[i].length());
                            if ("Long".equals(define.getFdType())) {
                                returnMap.put(define.getFdStructureName(), Long.valueOf(v));
                            } else if ("Double".equals(define.getFdType())) {
                                returnMap.put(define.getFdStructureName(), Double.valueOf(v));
                            } else {
                                returnMap.put(define.getFdStructureName(), v);
                            }
                            break;
                        }

                    }
                }
            } else if ("address".equals(define.getFdDisplayType())) {
                String[] propertyValues = null;
                if (define.getFdIsMulti()) {
                    propertyValues = propertyValue.split("[;；]");
                } else {
                    propertyValues = new String[1];
                    propertyValues[0] = propertyValue;
                }
                String strName = "";
                String strId = "";
                // For addresses, each name is matched against organization elements by exact
                // fdName, taking only the first hit. Unlike the tree branch, each id and name here
                // ends with ';'.
                for (int j = 0; j < propertyValues.length; j++) {
                    HQLInfo hql = new HQLInfo();
                    hql.setWhereBlock("sysOrgElement.fdName=:fdName");
                    hql.setParameter("fdName", propertyValues[j]);
                    SysOrgElement org = (SysOrgElement) getSysOrgElementService().findFirstOne(hql);
                    if (org != null) {
                        strId += org.getFdId() + ";";
                        strName += org.getFdName() + ";";
                    }
                }
                tempmap.put("name", strName);
                tempmap.put("id", strId);
                returnMap.put(define.getFdStructureName(), tempmap);
            } else if ("calendar".equals(define.getFdDisplayType())) {
                // Calendar text is parsed in yyyy-MM-dd form.
                Date date = DateUtil.convertStringToDate(propertyValue, "yyyy-MM-dd");
                returnMap.put(define.getFdStructureName(), date);
            } else if ("text".equals(define.getFdDisplayType())
                    || "textarea".equals(define.getFdDisplayType())) {
                // Text types are stored as given. Any other display type returns an empty map
                // rather than the null used for a missing reference.
                returnMap.put(define.getFdStructureName(), propertyValue);
            }

        } else {
            return null;
        }

        return returnMap;
    }
}
