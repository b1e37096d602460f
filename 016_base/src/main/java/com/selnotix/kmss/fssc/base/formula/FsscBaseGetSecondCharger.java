/*
 * Returns the second chargers of cost centers referenced by id, by object, or by list entries, for
 * use in formulas. List entries that are Strings are loaded as ids. Other entries are read through
 * the named property, and only values that are cost centers count. The cost-center service bean is
 * looked up lazily and cached in a static field.
 */
package com.selnotix.kmss.fssc.base.formula;

import com.selnotix.kmss.fssc.base.model.FsscBaseCostCenter;
import com.selnotix.kmss.fssc.base.service.IFsscBaseCostCenterService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtils;

public class FsscBaseGetSecondCharger {

    /**
     * Service bean kept after its first lookup and shared by every call in the class.
     */
    private static IFsscBaseCostCenterService fsscBaseCostCenterService;

	/**
	 * Runs the Spring lookup only while the field is still null.
	 */
	public static IFsscBaseCostCenterService getFsscBaseCostCenterService() {
		if (fsscBaseCostCenterService == null) {
			fsscBaseCostCenterService = (IFsscBaseCostCenterService) SpringBeanUtil.getBean("fsscBaseCostCenterService");
		}
		return fsscBaseCostCenterService;
	}

    @SuppressWarnings("unchecked")
    public static List<SysOrgElement> getCharger(Object data,String property) throws Exception {
        List<SysOrgElement> rtn = new ArrayList<SysOrgElement>();
        if(data instanceof List) {
            List<?> list = (List<?>) data;
            for(Object center:list) {
                if(center instanceof String) {
                    FsscBaseCostCenter cost = (FsscBaseCostCenter) getFsscBaseCostCenterService().findByPrimaryKey((String) center, null, true);
                    rtn.addAll(cost.getFdSecondCharger());
                }else {
                    // A list element without a cost center at `property` contributes nothing to
                    // the result.
                    Object object = PropertyUtils.getProperty(center, property);
                    if(object instanceof FsscBaseCostCenter){
                        FsscBaseCostCenter fsscBaseCostCenter = (FsscBaseCostCenter) object;
                        rtn.addAll(fsscBaseCostCenter.getFdSecondCharger());
                    }
                }
            }
            return rtn;
        }else if(data instanceof String) {
            FsscBaseCostCenter cost = (FsscBaseCostCenter) getFsscBaseCostCenterService().findByPrimaryKey((String) data, null, true);
            rtn.addAll(cost.getFdSecondCharger());
        }else if (data != null) {
            // A direct object that is not a cost center throws ClassCastException at this cast.
            FsscBaseCostCenter center = (FsscBaseCostCenter) data;
            rtn.addAll(center.getFdSecondCharger());
        }
        return rtn;
    }
}
