/*
 * Supplies tree node data for data centers and their outer units, as lists of maps with text,
 * value and isChecked keys. Without a parentId plus showDecUnit equal to "true", it lists every
 * available center with its checkbox hidden. With both, it loads that center and lists the
 * imissive units found for it through getOuterUnit. The center service must be injected through
 * its setter, while the unit services are fetched lazily from Spring.
 */
package com.selnotix.kmss.sys.unit.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.unit.model.KmImissiveUnit;
import com.selnotix.kmss.sys.unit.model.SysUnitDataCenter;
import com.selnotix.kmss.sys.unit.model.SysUnitDataCenterUnit;
import com.selnotix.kmss.sys.unit.service.IKmImissiveUnitService;
import com.selnotix.kmss.sys.unit.service.ISysUnitDataCenterService;
import com.selnotix.kmss.sys.unit.service.ISysUnitDataCenterUnitService;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.util.CollectionUtils;

public class SysUnitDecTreeService implements IXMLDataBean {

    /**
     * Set only through the setter and used directly by getDataList, so it must be wired before
     * getDataList is called.
     */
    private ISysUnitDataCenterService sysUnitDataCenterService;

    private IKmImissiveUnitService kmImissiveUnitService;

    private ISysUnitDataCenterUnitService sysUnitDataCenterUnitService;

    public void setSysUnitDataCenterService(ISysUnitDataCenterService sysUnitDataCenterService) {
        this.sysUnitDataCenterService = sysUnitDataCenterService;
    }

    public IKmImissiveUnitService getKmImissiveUnitService() {
        if(kmImissiveUnitService == null){
            kmImissiveUnitService = (IKmImissiveUnitService)SpringBeanUtil.getBean("kmImissiveUnitService");
        }
        return kmImissiveUnitService;
    }

    public ISysUnitDataCenterUnitService getSysUnitDataCenterUnitService() {
        if(sysUnitDataCenterUnitService == null){
            sysUnitDataCenterUnitService = (ISysUnitDataCenterUnitService)SpringBeanUtil.getBean("sysUnitDataCenterUnitService");
        }
        return sysUnitDataCenterUnitService;
    }

    @Override
	public List getDataList(RequestContext requestInfo) throws Exception {
        List rtnList = new ArrayList<>();
        String parentId = requestInfo.getParameter("parentId");
        String showDecUnit = requestInfo.getParameter("showDecUnit");
        // Both conditions are required; a parentId without showDecUnit equal to "true" falls
        // through to the center list.
        if(StringUtil.isNotNull(parentId) && "true".equals(showDecUnit)){
            //查中心，用于查中心对应的外联单位
            SysUnitDataCenter sysUnitDataCenter = (SysUnitDataCenter) sysUnitDataCenterService.findByPrimaryKey(parentId,null,true);
            // An unknown parentId yields an empty list.
            if(sysUnitDataCenter != null){
                rtnList.addAll(getOuterUnit(sysUnitDataCenter.getFdAppkey()));
            }
        }else{
            HQLInfo hqlInfo = new HQLInfo();
            String whereBlock = "sysUnitDataCenter.fdIsAvailable=:fdIsAvailable";
            hqlInfo.setWhereBlock(whereBlock);
            hqlInfo.setParameter("fdIsAvailable", Boolean.TRUE);
            List<SysUnitDataCenter> list = sysUnitDataCenterService.findList(hqlInfo);
            if(list != null && !list.isEmpty()){
                for (SysUnitDataCenter sysUnitDataCenter:list) {
                    Map<String, String> map = new HashMap<>();
                    map.put("text", sysUnitDataCenter.getFdName());
                    map.put("value", sysUnitDataCenter.getFdId());
                    // The node value is the center's fdId, the same key the parentId branch looks
                    // up with findByPrimaryKey.
                    map.put("isChecked", "false");
                    map.put("isShowCheckBox", "false");
                    rtnList.add(map);
                }
                return  rtnList;
            }
        }
        return rtnList;
    }

    /**
     * Builds unit nodes for one center identified by its appkey. It walks all available center
     * units, not only those linked to this center, and keeps each KmImissiveUnit that
     * findByCenterCode returns for the unit code, the literal 2 and that appkey. Unit nodes carry
     * no isShowCheckBox key, unlike center nodes.
     */
    private List getOuterUnit(String centerCode)throws Exception{
        List rtnList = new ArrayList<>();
        List<KmImissiveUnit> kmImissiveUnits = new ArrayList<KmImissiveUnit>();
        List<SysUnitDataCenterUnit> centerUnits = getSysUnitDataCenterUnitService().findAll();
        // findAll returns null when nothing is available, and Spring's CollectionUtils.isEmpty
        // treats null as empty, so this check covers both cases.
        if(!CollectionUtils.isEmpty(centerUnits)){
            for (SysUnitDataCenterUnit centerUnit : centerUnits) {
                String unitCode = centerUnit.getFdUnitCode();
                KmImissiveUnit kmImissiveUnit = getKmImissiveUnitService().findByCenterCode(unitCode, 2, centerCode);
                if(kmImissiveUnit != null){
                    kmImissiveUnits.add(kmImissiveUnit);
                }
            }
        }
        if(!CollectionUtils.isEmpty(kmImissiveUnits)){
            for (KmImissiveUnit unit:kmImissiveUnits) {
                Map<String, String> map = new HashMap<>();
                map.put("text", unit.getFdName());
                map.put("value", unit.getFdId());
                map.put("isChecked", "false");
                rtnList.add(map);
            }
            return  rtnList;
        }
        // Returns an empty list, not null, when no units matched.
        return rtnList;
    }
}
