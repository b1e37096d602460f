/*
 * Contract for the unit service. addUnit and updateSyncUnit work from a unit code and return
 * net.sf.json results. The find methods return KmImissiveUnit by unit code, level, data-center
 * code or group, filtered by an Integer status. Batch methods take arrays of unit ids, and
 * exportUnits produces a POI HSSFWorkbook, the binary .xls format.
 */
package com.selnotix.kmss.sys.unit.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.unit.model.KmImissiveUnit;
import com.selnotix.kmss.sys.unit.model.SysUnitDataCenterUnit;

import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public interface IKmImissiveUnitService extends IBaseService {


    JSONObject addUnit(String unitCode) throws Exception;

    /**
     * 中心和单位同步接口
     */
    public JSONArray updateSyncUnit(String unitCode) throws Exception;

    /**
     * Takes a base URL together with a SysUnitDataCenterUnit, so the data-center record and its
     * remote address are supplied by the caller.
     */
    public void addUnitToDb(String unitCode, String baseUrl, SysUnitDataCenterUnit unit) throws Exception;

    List<KmImissiveUnit> findListByUnitCode(String fdTypeNum,Integer status) throws Exception;

    public KmImissiveUnit findByUnitCode(String unitCode,Integer status) throws Exception;

    //分组接口
    public KmImissiveUnit findByUnitCodeGroup(String unitCode,Integer status,String groupId)  throws Exception;

    /**
     * Overload of findByUnitCode that also narrows by data-center code.
     */
    public KmImissiveUnit findByUnitCode(String unitCode,Integer status, String centerCode) throws Exception;

    public List<KmImissiveUnit> findByUnitLevel(KmImissiveUnit kmImissiveUnit, String  unitLevel,Integer status) throws Exception;

    // 分组接口
    public List<KmImissiveUnit> findByUnitLevelGroup(KmImissiveUnit kmImissiveUnit, String  unitLevel,Integer status,String groupId) throws Exception;

    public HSSFWorkbook exportUnits(String[] unitIds) throws Exception;

    /**
     * This overload adds a systemTime string and returns a single unit, while the two-argument
     * overload returns a list.
     */
    KmImissiveUnit findByCenterCode(String centerCode,Integer status,String systemTime) throws Exception;

    void updateInvalid(String[] unitId) throws Exception;

    void updateTransferBatch(String[] unitId, String centerCode) throws Exception;

    List<KmImissiveUnit> findByCenterCode(String centerCode,Integer status) throws Exception;

    List<KmImissiveUnit> queryUnitByCenterCodeWithoutSelf(String defaultCenterCode) throws Exception;
}
