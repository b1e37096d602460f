/*
 * Merges unit ids already on the form with newly chosen unit ids and looks each one up through the
 * injected unit service. It returns a single row holding the semicolon-joined ids and names of the
 * units it found. The unit service must be set through the setter before getDataList runs.
 */
package com.selnotix.kmss.km.supervise.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.unit.model.KmImissiveUnit;
import com.selnotix.kmss.sys.unit.service.IKmImissiveUnitService;
import com.selnotix.kmss.util.StringUtil;

import edu.emory.mathcs.backport.java.util.Arrays;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class KmSuperviseOtherUnitService implements IXMLDataBean {
    
    /**
     * Set only through the setter, and used once for every merged id, so it must be injected
     * before any call with a non-blank selection.
     */
    private IKmImissiveUnitService kmImissiveUnitService;
    
    public void setKmImissiveUnitService(
            IKmImissiveUnitService kmImissiveUnitService) {
        this.kmImissiveUnitService = kmImissiveUnitService;
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<Map<String, String>> getDataList(RequestContext requestInfo)
            throws Exception {
        List<Map<String, String>> lists = new ArrayList<Map<String, String>>();
        String unitIds = requestInfo.getParameter("fdOtherUnitIds");
        String formUnitIds = requestInfo.getParameter("formFdOtherUnitIds");
        // A blank new selection returns an empty list even when the form already holds ids, so
        // form ids alone never produce a row.
        if (StringUtils.isBlank(unitIds)) {
            return lists;
        }

        String[] ids = unitIds.split(";");
        List<String> idList = new ArrayList<String>();
        // Form ids go in first and keep their order, and new ids are appended after them;
        // duplicates among the form ids themselves are not removed.
        if (StringUtil.isNotNull(formUnitIds)) {
            String[] formIds = formUnitIds.split(";");
            idList.addAll(Arrays.asList(formIds));
        }

        // 合并表单中已有的单位与新选择的单位，去重
        for (int i = 0; i < ids.length; i++) {
            // Example: form "a;b" and new "b;c" give idList [a, b, c], because "b" is already
            // present.
            if (!idList.contains(ids[i])) {
                idList.add(ids[i]);
            }
        }

        String fdOtherUnitIds = "";
        String fdOtherUnitNames = "";
        KmImissiveUnit fdOtherUnit = null;
        for (int i = 0; i < idList.size(); i++) {
            fdOtherUnit = (KmImissiveUnit) this.kmImissiveUnitService.findByPrimaryKey(idList.get(i));
            // Ids with no matching unit are dropped from both strings, so position n in the id
            // string always matches position n in the name string.
            if (fdOtherUnit == null) {
                continue;
            }
            // The separator is added only once a value exists, which avoids a leading ";". If
            // units a and c are found, the result is "a;c".
            fdOtherUnitIds = StringUtil.isNotNull(fdOtherUnitIds) ? fdOtherUnitIds + ";" + fdOtherUnit.getFdId(): fdOtherUnit.getFdId();
            fdOtherUnitNames = StringUtil.isNotNull(fdOtherUnitNames) ? fdOtherUnitNames + ";" + fdOtherUnit.getFdName(): fdOtherUnit.getFdName();
        }
        // Once the selection is non-blank, exactly one map is returned, even when no unit was
        // found, in which case both values are empty strings.
        Map<String, String> maps = new HashMap<>();
        maps.put("fdOtherUnitId", fdOtherUnitIds);
        maps.put("fdOtherUnitName", fdOtherUnitNames);
        lists.add(maps);

        return lists;
    }

}
