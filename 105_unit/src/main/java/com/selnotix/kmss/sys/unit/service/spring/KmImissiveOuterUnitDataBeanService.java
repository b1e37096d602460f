/*
 * Looks up a unit by the fdUnitId request parameter and returns the units that the inherited
 * getOuterUnitBase gives for it and the requested type, each as an [id, name] pair. The two
 * service beans are fetched from the Spring context on first use and then cached in fields.
 */
package com.selnotix.kmss.sys.unit.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.unit.model.KmImissiveUnit;
import com.selnotix.kmss.sys.unit.service.IKmImissiveUnitService;
import com.selnotix.kmss.sys.unit.service.ISysUnitDataCenterUnitService;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KmImissiveOuterUnitDataBeanService extends KmImissiveUnitBaseAuthDataBeanService implements IXMLDataBean {
    private static Logger logger = LoggerFactory.getLogger(KmImissiveOuterUnitDataBeanService.class);

    /**
     * Looks the bean up by name only while the field is null, so later calls reuse the cached
     * instance.
     */
    public ISysUnitDataCenterUnitService getSysUnitDataCenterUnitService() {
        if (sysUnitDataCenterUnitService == null) {
            sysUnitDataCenterUnitService = (ISysUnitDataCenterUnitService) SpringBeanUtil
                    .getBean("sysUnitDataCenterUnitService");
        }
        return sysUnitDataCenterUnitService;
    }

    /**
     * Uses the same lazy lookup as above, so getDataList and the inherited helpers see the bean
     * even when nothing injected it.
     */
    @Override
    public IKmImissiveUnitService getKmImissiveUnitService() {
        if (kmImissiveUnitService == null) {
            kmImissiveUnitService = (IKmImissiveUnitService) SpringBeanUtil
                    .getBean("kmImissiveUnitService");
        }
        return kmImissiveUnitService;
    }

    private ISysUnitDataCenterUnitService sysUnitDataCenterUnitService;
    private IKmImissiveUnitService kmImissiveUnitService;


    /**
     * Returns an empty list when no unit matches fdUnitId or the base helper finds nothing;
     * otherwise units A and B give [[idA, nameA], [idB, nameB]].
     */
    public List getDataList(RequestContext xmlContext) throws Exception {
        List rtnList = new ArrayList();
        String type = xmlContext.getParameter("type");
        String fdUnitId = xmlContext.getParameter("fdUnitId");
        List<KmImissiveUnit> kmImissiveUnits = new ArrayList();
        KmImissiveUnit kmImissiveUnit = (KmImissiveUnit) this.getKmImissiveUnitService().findByPrimaryKey(fdUnitId, null, true);
        if(kmImissiveUnit!=null){
            List<KmImissiveUnit> units  = this.getOuterUnitBase(type, kmImissiveUnit);
            // The loop below reads only kmImissiveUnits, so the base results reach the output only
            // through concatTwoList.
            ArrayUtil.concatTwoList(units, kmImissiveUnits);
        }
        if(kmImissiveUnits.size()>0){
            for (int i = 0; i < kmImissiveUnits.size(); i++) {
                KmImissiveUnit unit = kmImissiveUnits.get(i);
                Object[] object = new Object[2];
                object[0] = unit.getFdId();
                object[1] = unit.getFdName();
                rtnList.add(object);
            }
            return rtnList;
        }
        return rtnList;
    }

}
