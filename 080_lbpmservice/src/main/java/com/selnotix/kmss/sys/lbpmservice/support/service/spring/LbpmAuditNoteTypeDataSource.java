/*
 * Builds the option list for a form select of audit note types. Built-in types come from the
 * LbpmAuditNoteTypeStaticType enum and are keyed by code; the available custom types from the
 * service follow, keyed by id. There is no default selection.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service.spring;

import com.selnotix.kmss.sys.lbpmservice.support.enums.LbpmAuditNoteTypeStaticType;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmAuditNoteType;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmAuditNoteTypeService;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.web.taglib.xform.ICustomizeDataSource;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LbpmAuditNoteTypeDataSource implements ICustomizeDataSource {

    /**
     * Resolved lazily from the Spring context by bean name on first use, then cached.
     */
    private ILbpmAuditNoteTypeService lbpmAuditNoteTypeService;
    public ILbpmAuditNoteTypeService getLbpmAuditNoteTypeService() {

        if (lbpmAuditNoteTypeService == null) {
            lbpmAuditNoteTypeService = (ILbpmAuditNoteTypeService) SpringBeanUtil
                    .getBean("lbpmAuditNoteTypeService");
        }
        return lbpmAuditNoteTypeService;
    }

    @Override
    public Map<String, String> getOptions() {
        // A LinkedHashMap keeps the enum order ahead of the custom types. A custom id equal to an
        // enum code would replace that label in its original position.
        Map<String, String> map = new LinkedHashMap<String, String>();

        LbpmAuditNoteTypeStaticType[] staticTypes = LbpmAuditNoteTypeStaticType.class.getEnumConstants();
        for(LbpmAuditNoteTypeStaticType type: staticTypes) {
            String resourceKey = type.getResourceKey();
            String[] resourceKeyArray = resourceKey.split(":");
            // The resource key is split on ':'. For "a:b", ResourceUtil.getString receives "b"
            // first and "a" second.
            map.put(type.getCode(), ResourceUtil.getString(resourceKeyArray[1], resourceKeyArray[0]));
        }

        // If loading the custom types fails, the stack trace is printed and the built-in options
        // are still returned.
        try {
            List<LbpmAuditNoteType> lbpmAuditNoteTypes = getLbpmAuditNoteTypeService().findAuditNoteTypeList();
            for (LbpmAuditNoteType lbpmAuditNoteType : lbpmAuditNoteTypes) {
                map.put(lbpmAuditNoteType.getFdId(), lbpmAuditNoteType.getFdName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    @Override
    public String getDefaultValue() {
        return null;
    }
}
