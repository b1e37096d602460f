/*
 * Manages unit records: saving and soft-disabling them, moving them between categories, creating
 * ad-hoc units, looking them up by code, data center, nature, hierarchy level or group, and
 * exporting them to an Excel sheet. Synchronization runs from updateSyncUnit, which asks each
 * configured data center over HTTP for the units around each system unit. The JSON or XML reply,
 * normalized to one JSON shape, goes to addUnitToDb. addUnitToDb disables the stale related units
 * found by findByUnitLevel, upserts every received unit through addUnitBase and findCenterUnit,
 * then links parents in updateUnitParent. Collaborating services are looked up lazily from Spring
 * and cached in fields; the category service comes only from its setter.
 */
package com.selnotix.kmss.sys.unit.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.NoRecordException;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.log.util.oper.UserOperContentHelper;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.unit.dto.DataResultUnit;
import com.selnotix.kmss.sys.unit.dto.DataUnitSync;
import com.selnotix.kmss.sys.unit.model.KmImissiveUnit;
import com.selnotix.kmss.sys.unit.model.KmImissiveUnitCategory;
import com.selnotix.kmss.sys.unit.model.SysUnitConfig;
import com.selnotix.kmss.sys.unit.model.SysUnitDataCenter;
import com.selnotix.kmss.sys.unit.model.SysUnitDataCenterUnit;
import com.selnotix.kmss.sys.unit.model.SysUnitGroup;
import com.selnotix.kmss.sys.unit.service.IKmImissiveUnitCategoryService;
import com.selnotix.kmss.sys.unit.service.IKmImissiveUnitService;
import com.selnotix.kmss.sys.unit.service.ISysUnitDataCenterService;
import com.selnotix.kmss.sys.unit.service.ISysUnitDataCenterUnitService;
import com.selnotix.kmss.sys.unit.service.ISysUnitGroupService;
import com.selnotix.kmss.sys.unit.util.HttpUtil;
import com.selnotix.kmss.sys.unit.util.JAXBUtil;
import com.selnotix.kmss.sys.unit.util.SysUnitUtil;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.io.StringReader;
import java.net.ConnectException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.Unmarshaller;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.util.EntityUtils;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFDataFormat;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KmImissiveUnitServiceImp extends BaseServiceImp implements IKmImissiveUnitService {

	private static Logger logger = LoggerFactory.getLogger(KmImissiveUnitServiceImp.class);
	
	/**
	 * Set only through the setter below; unlike the other services it has no lazy lookup, so it
	 * must be injected before updateTransferBatch or addUnit run.
	 */
	private IKmImissiveUnitCategoryService kmImissiveUnitCategoryService;
	/**
	 * These four are resolved from the Spring context by bean name on the first getter call, then
	 * reused from the field.
	 */
	private ISysUnitGroupService sysUnitGroupService;
	private ISysUnitDataCenterService sysUnitDataCenterService;
	private ISysUnitDataCenterUnitService sysUnitDataCenterUnitService;
	private ISysOrgCoreService sysOrgCoreService;
	
	public void setKmImissiveUnitCategoryService(
			IKmImissiveUnitCategoryService kmImissiveUnitCategoryService) {
		this.kmImissiveUnitCategoryService = kmImissiveUnitCategoryService;
	}
	
	/**
	 * The first call fetches the "sysUnitGroupService" bean; later calls return the cached
	 * reference.
	 */
	public ISysUnitGroupService getSysUnitGroupService() {
		if (sysUnitGroupService == null) {
			sysUnitGroupService = (ISysUnitGroupService) SpringBeanUtil.getBean("sysUnitGroupService");
		}
		return sysUnitGroupService;
	}
	
	public ISysUnitDataCenterService getSysUnitDataCenterService() {
		if (sysUnitDataCenterService == null) {
			sysUnitDataCenterService = (ISysUnitDataCenterService) SpringBeanUtil.getBean("sysUnitDataCenterService");
		}
		return sysUnitDataCenterService;
	}
	
	public ISysUnitDataCenterUnitService getSysUnitDataCenterUnitService() {
		if (sysUnitDataCenterUnitService == null) {
			sysUnitDataCenterUnitService = (ISysUnitDataCenterUnitService) SpringBeanUtil.getBean("sysUnitDataCenterUnitService");
		}
		return sysUnitDataCenterUnitService;
	}

	private ISysOrgCoreService getSysOrgServiceImp() {
		if (sysOrgCoreService == null) {
			sysOrgCoreService = (ISysOrgCoreService) SpringBeanUtil.getBean("sysOrgCoreService");
		}
		return sysOrgCoreService;
	}
	
	/**
	 * Null input raises NoRecordException before the cast; a model of another class fails the cast
	 * with ClassCastException.
	 */
	@Override
	public void update(IBaseModel modelObj) throws Exception {
		if(modelObj == null){
			throw new NoRecordException();
		}
		KmImissiveUnit kmImissiveUnit = (KmImissiveUnit) modelObj;
		super.update(kmImissiveUnit);
	}
	
	/**
	 * 禁用单位
	 */
	@Override
	public void updateInvalid(String[] ids) throws Exception {
		// Soft-disables each id by clearing fdIsAvailable instead of deleting. The first missing
		// id throws NoRecordException, and ids earlier in the array have already been passed to
		// update by then.
		for(int i=0;i<ids.length;i++){
			KmImissiveUnit kmImissiveUnit = (KmImissiveUnit) this.findByPrimaryKey(ids[i]);
			if(kmImissiveUnit == null){
				throw new NoRecordException();
			}
			kmImissiveUnit.setFdIsAvailable(false);
			super.update(kmImissiveUnit);
		}
	}
	
	/**
	 * 批量转移单位
	 */
	@Override
	public void updateTransferBatch(String[] ids,String categoryId) throws Exception {
		// An unknown category id makes the whole call a no-op, but a missing unit id throws after
		// earlier units were already moved.
		KmImissiveUnitCategory kmImissiveUnitCategory = (KmImissiveUnitCategory) kmImissiveUnitCategoryService.findByPrimaryKey(categoryId);
		if(kmImissiveUnitCategory == null){
			return;
		}
		for(int i=0;i<ids.length;i++){
			KmImissiveUnit kmImissiveUnit = (KmImissiveUnit) this.findByPrimaryKey(ids[i]);
			if(kmImissiveUnit == null){
				throw new NoRecordException();
			}
			kmImissiveUnit.setFdCategory(kmImissiveUnitCategory);
			super.update(kmImissiveUnit);
		}
	}
	
	/**
	 * Lists units that are not disabled, optionally narrowed by nature and data center; the center
	 * filter also requires an empty absolute code.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<KmImissiveUnit> findByCenterCode(String fdCenterCode, Integer natureCode) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		// Written as "!= false" so the filter excludes rows whose flag is false.
		String whereBlock = "kmImissiveUnit.fdIsAvailable !=:fdIsAvailable ";
		if(natureCode != null) {
			whereBlock = StringUtil.linkString(whereBlock, " and ", "kmImissiveUnit.fdNature=:fdNature");
			hqlInfo.setParameter("fdNature", natureCode);
		}
		
		if (StringUtil.isNotNull(fdCenterCode)) {
			// The center filter keeps only units without an absolute code; units with one are the
			// ones findByUnitLevel level "3" returns for the center.
			whereBlock = StringUtil.linkString(whereBlock, " and ",
					"kmImissiveUnit.fdCenterCode=:fdCenterCode and kmImissiveUnit.fdAbsoluteCode is null");
			hqlInfo.setParameter("fdCenterCode", fdCenterCode);
		}
		hqlInfo.setWhereBlock(whereBlock);
		hqlInfo.setParameter("fdIsAvailable", false);
		List<KmImissiveUnit> unitList = (List<KmImissiveUnit>) findList(hqlInfo);
		// Callers always get a list, never null; an empty query result becomes a new empty list.
		return CollectionUtils.isNotEmpty(unitList) ? unitList : new ArrayList<KmImissiveUnit>();
	}
	
	/**
	 * Returns the nature-2 units of a center whose code is not registered as a system unit through
	 * the data-center-unit service, so the system unit records themselves are left out.
	 */
	@Override
	public List<KmImissiveUnit> queryUnitByCenterCodeWithoutSelf(String fdCenterCode) throws Exception {
		List<KmImissiveUnit> rtnList = new ArrayList<KmImissiveUnit>();
		// Nature 2 is the value addUnitBase stamps on every synchronized unit.
		List<KmImissiveUnit> listUnit = this.findByCenterCode(fdCenterCode, 2);
		for (KmImissiveUnit kmImissiveUnit : listUnit) {
			String fdCode = kmImissiveUnit.getFdCode();
			SysUnitDataCenterUnit sysUnitDataCenterUnit = getSysUnitDataCenterUnitService().findByUnitCode(fdCode);
			if (sysUnitDataCenterUnit == null) {
				rtnList.add(kmImissiveUnit);
			}
		}
		return rtnList;
	}
	
	/**
	 * 添加一个机构
	 * 
	 * @param fdUnitName
	 * @return unitElement
	 * @throws Exception
	 */
	@Override
	public JSONObject addUnit(String fdUnitName) throws Exception {
		// Builds an available nature-0 unit whose short name equals its full name. Getting a
		// category is best effort: first the configured outCategoryId, then the first category
		// found.
		KmImissiveUnit kmImissiveUnit = new KmImissiveUnit();
		kmImissiveUnit.setFdName(fdUnitName);
		kmImissiveUnit.setFdShortName(fdUnitName);
		kmImissiveUnit.setFdNature(0); // 其他单位
		kmImissiveUnit.setFdIsAvailable(true);
		
		KmImissiveUnitCategory kmImissiveUnitCategory = null;
		SysUnitConfig kmImissiveConfig = new SysUnitConfig();
		// An empty settings map skips the configured-category step entirely.
		Map map = kmImissiveConfig.getDataMap();
		if (!map.isEmpty()) {
			String outCategoryId = (String) map.get("outCategoryId");
			if (StringUtil.isNotNull(outCategoryId)) {
				kmImissiveUnitCategory = (KmImissiveUnitCategory) kmImissiveUnitCategoryService.findByPrimaryKey(outCategoryId);
			}
		}
		// 如果没有设置外部分类，就找第一个分类
		if (kmImissiveUnitCategory == null) {
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setWhereBlock("1=1");
			List unitCates = kmImissiveUnitCategoryService.findList(hqlInfo);
			if (unitCates.size() > 0) {
				kmImissiveUnitCategory = (KmImissiveUnitCategory) unitCates.get(0);
			}
		}
		kmImissiveUnit.setFdCategory(kmImissiveUnitCategory);
		String fdId = add(kmImissiveUnit);
		
		// Operation logging records only the listed fields, and only when logging is enabled for
		// "addUnit" on this model.
		if (UserOperHelper.allowLogOper("addUnit", this.getModelName())) {
			UserOperContentHelper.putAdd(kmImissiveUnit,
					new String[] { "fdName", "fdShortName", "fdNature", "fdIsAvailable", "fdCategory" });
		}
		
		// The caller gets the new primary key and the name as passed in, e.g. {"fdId": "<new id>",
		// "fdName": "Finance"}.
		JSONObject json = new JSONObject();
		json.put("fdId", fdId);
		json.put("fdName", fdUnitName);
		
		return json;
	}
	
	/**
	 * Second pass of a sync: for each received entry it finds the stored unit and sets its parent
	 * to the available unit of the same center whose center-side id equals fdParentId. A blank
	 * fdParentId or a parent not found sets the parent to null, which clears any earlier link.
	 */
	private void updateUnitParent(JSONArray orgs) throws Exception {
		if(orgs.isEmpty() || orgs.size() <= 0) {
			return;
		}
		for(int i=0;i<orgs.size();i++) {
			JSONObject o = orgs.getJSONObject(i);
			String fdId = o.getString("fdId");
			String fdParentId = o.getString("fdParentId");
			String fdCode = o.getString("fdCode");
			// getString requires the key, so an entry without fdCenterCode, fdCode, fdId or
			// fdParentId raises a JSONException and aborts the remaining entries.
			String fdCenterCode = o.getString("fdCenterCode").toString();
			KmImissiveUnit org = findCenterUnit(fdCode, fdCenterCode, fdId);
			KmImissiveUnit parent = null;
			if (StringUtil.isNotNull(fdParentId)) {
				parent = findParentUnit(fdCenterCode, fdParentId);
			}
			if(org != null) {
				org.setFdParent(parent);
				update(org);
			}
		}
	}
	
	/**
	 * Matches a stored unit by code, data center and the center's own id, ignoring availability,
	 * so disabled records are found and reused. When several rows match, the first one returned is
	 * used.
	 */
	@SuppressWarnings("unchecked")
	private KmImissiveUnit findCenterUnit(String fdCode, String fdCenterCode, String fdCenterUnitId)throws Exception{
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("kmImissiveUnit.fdCode=:fdCode and kmImissiveUnit.fdCenterCode=:fdCenterCode and kmImissiveUnit.fdCenterUnitId=:fdCenterUnitId");
		
		hqlInfo.setParameter("fdCode", fdCode);
		hqlInfo.setParameter("fdCenterCode", fdCenterCode);
		hqlInfo.setParameter("fdCenterUnitId", fdCenterUnitId);
		List<KmImissiveUnit> list = findList(hqlInfo);
		if(list!=null && list.size()>0){
			return list.get(0);
		}
		return null;
	}
	
	/**
	 * Only available units can become parents, so a parent left disabled by the sync is not
	 * linked.
	 */
	@SuppressWarnings("unchecked")
	private KmImissiveUnit findParentUnit(String fdCenterCode, String fdParentId) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("kmImissiveUnit.fdCenterCode=:fdCenterCode and kmImissiveUnit.fdCenterUnitId=:fdCenterUnitId and kmImissiveUnit.fdIsAvailable=:fdIsAvailable");
		hqlInfo.setParameter("fdCenterCode", fdCenterCode);
		hqlInfo.setParameter("fdCenterUnitId", fdParentId);
		hqlInfo.setParameter("fdIsAvailable", true);
		List<KmImissiveUnit> list = findList(hqlInfo);
		if(list!=null && list.size()>0){
			return list.get(0);
		}
		return null;
	}
	
	/**
	 * Upserts every entry of one received array into unit records and appends each center-side id
	 * to orgIds.
	 */
	private void addUnitBase(JSONArray orgs, List<String> orgIds, SysUnitDataCenterUnit centerUnit) throws Exception {
		
		for (int i = 0; i < orgs.size(); i++) {
			JSONObject o = orgs.getJSONObject(i);
			String fdId = o.getString("fdId");
			String fdName = o.getString("fdName");
			String fdCode = o.getString("fdCode");
			// Social credit code and pronouns code are optional and default to "". The address,
			// mail, short name, name, code, center code and fdIsAvailable keys are read with
			// getString or getBoolean and must be present.
			String fdSocialCreditCode = o.containsKey("fdSocialCreditCode")?o.getString("fdSocialCreditCode"):"";
			String fdPronounsCode = o.containsKey("fdPronounsCode")?o.getString("fdPronounsCode"):"";
			String fdAddress = o.getString("fdAddress");
			String fdMail = o.getString("fdMail");
			String fdShortName = o.getString("fdShortName");
			String fdCenterCode = o.getString("fdCenterCode");
			// Stays null unless the entry carries fdAbsoluteCode; when the key is absent an
			// existing unit keeps the absolute code it already had.
			String fdAbsoluteCode = null;
			Integer order = null;
			// The order is overwritten only when the entry provides one, so an update without
			// fdOrder keeps the stored value.
			if (o.containsKey("fdOrder")) {
				order = o.getInt("fdOrder");
			}
			boolean available = o.getBoolean("fdIsAvailable");
			// 如发现具有相同Code的内部单位数据，覆盖
			KmImissiveUnit unit = findCenterUnit(fdCode, fdCenterCode, fdId);
			boolean isAdd = false;
			if (unit == null) {
				unit = new KmImissiveUnit();
				isAdd = true;
			}
			
			unit.setFdCenterUnitId(fdId);
			unit.setFdName(fdName);
			// Every synchronized unit is marked nature 2; the nature-2 queries in this class
			// depend on that marker.
			unit.setFdNature(2);
			unit.setFdCode(fdCode);
			unit.setFdSocialCreditCode(fdSocialCreditCode);
			unit.setFdPronounsCode(fdPronounsCode);
			unit.setFdEmail(fdMail);
			unit.setFdShortName(fdShortName);
			unit.setFdAddress(fdAddress);
			if (order != null) {
				unit.setFdOrder(order);
			}
			unit.setFdCenterCode(fdCenterCode);
			if (o.containsKey("fdAbsoluteCode")) {
				fdAbsoluteCode = o.getString("fdAbsoluteCode");
				unit.setFdAbsoluteCode(fdAbsoluteCode);
			}
			unit.setFdIsAvailable(available);
			
			
			// 与系统单位编号相同时，填入系统单位的秘书和督办联络人
			if(fdCode.equals(centerUnit.getFdUnitCode()) && StringUtil.isNull(fdAbsoluteCode)){
				List<SysOrgElement> fdSecretary = centerUnit.getFdSecretary();
				List<SysOrgElement> unitFdSecretary = new ArrayList<SysOrgElement>();
				if(!CollectionUtils.isEmpty(fdSecretary)) {
					ArrayUtil.concatTwoList(fdSecretary, unitFdSecretary);
				}
				unit.setFdSecretary(unitFdSecretary);
				List<SysOrgElement> fdSupervisePerson = centerUnit.getFdSupervisePerson();
				List<SysOrgElement> unitFdSupervisePerson = new ArrayList<SysOrgElement>();
				if(!CollectionUtils.isEmpty(fdSupervisePerson)) {
					ArrayUtil.concatTwoList(fdSupervisePerson, unitFdSupervisePerson);
				}
				unit.setFdSuperViseLiaison(unitFdSupervisePerson);
			}
			// New records go through add and existing ones through update, so ids of matched
			// records are preserved.
			if (isAdd) {
				add(unit);
			} else {
				update(unit);
			}
			orgIds.add(fdId);
		}
	}
	
	/**
	 * 解析机构数据存数据库
	 * 
	 * @param content
	 * @throws Exception
	 */
	@Override
	public void addUnitToDb(String content, String centerCode, SysUnitDataCenterUnit centerUnit) throws Exception {
			
		// Blank content does nothing. The expected shape is {"datas": {"superiorUnit": [...],
		// "equalUnit": [...], "subordinateUnit": [...], "otherCenterUnit": [...]}}, with each
		// array optional.
		if (StringUtil.isNotNull(content)) {
			// The stored record for the system unit itself: same code, nature 2, this center, no
			// absolute code. It is null on a first sync, and then nothing is disabled.
			KmImissiveUnit oriUnit = this.findByCenterCode(centerUnit.getFdUnitCode(), 2, centerCode);
			
			JSONObject jsonObj = JSONObject.fromObject(content);
			if (!jsonObj.isNullObject()) {
				
				// A missing or empty "datas" entry ends processing without touching stored units.
				String datas = jsonObj.get("datas") != null ? jsonObj.getString("datas") : "";
				if (StringUtil.isNotNull(datas)) {
					
					JSONArray superiorUnit = new JSONArray(); // 上级单位
					JSONArray equalUnit = new JSONArray(); // 同级单位
					JSONArray subordinateUnit = new JSONArray(); // 下级单位
					JSONArray otherCenterUnit = new JSONArray(); // 其他数据中心单位
					JSONObject unitDatas = JSONObject.fromObject(datas);
					if (unitDatas.get("superiorUnit") != null) {
						superiorUnit = JSONArray.fromObject(unitDatas.getString("superiorUnit"));
					}
					if (unitDatas.get("equalUnit") != null) {
						equalUnit = JSONArray.fromObject(unitDatas.getString("equalUnit"));
					}
					if (unitDatas.get("subordinateUnit") != null) {
						subordinateUnit = JSONArray.fromObject(unitDatas.getString("subordinateUnit"));
					}
					if (unitDatas.get("otherCenterUnit") != null) {
						otherCenterUnit = JSONArray.fromObject(unitDatas.getString("otherCenterUnit"));
					}
					
					// Disable phase: for each level that arrived non-empty, the currently
					// available units at that level are disabled, and addUnitBase later re-enables
					// those the payload still lists. Example: subordinates A and B are stored and
					// the new payload lists only A, so B stays disabled.
					if (oriUnit != null) {
						// 上级单位
						if (!superiorUnit.isEmpty() && superiorUnit.size() > 0) {
							List<KmImissiveUnit> oldUnits = new ArrayList<KmImissiveUnit>();
							// Level "1" returns just the system unit's parent, without a query.
							oldUnits = this.findByUnitLevel(oriUnit, "1", 2);
							for(KmImissiveUnit k:oldUnits) {
								k.setFdIsAvailable(false);
								this.update(k);
							}
						}
						// 同级单位
						if (!equalUnit.isEmpty() && equalUnit.size() > 0) {
							List<KmImissiveUnit> oldUnits = new ArrayList<KmImissiveUnit>();
							oldUnits = this.findByUnitLevel(oriUnit, "0", 2);
							for(KmImissiveUnit k:oldUnits) {
								k.setFdIsAvailable(false);
								this.update(k);
							}
						}
						// 下级单位
						if (!subordinateUnit.isEmpty() && subordinateUnit.size() > 0) {
							List<KmImissiveUnit> oldUnits = new ArrayList<KmImissiveUnit>();
							oldUnits = this.findByUnitLevel(oriUnit, "-1", 2);
							for(KmImissiveUnit k:oldUnits) {
								k.setFdIsAvailable(false);
								this.update(k);
							}
						}
						// 其他数据中心单位
						List<KmImissiveUnit> oldUnits = new ArrayList<KmImissiveUnit>();
						oldUnits = this.findByUnitLevel(oriUnit, "3", 2);
						for(KmImissiveUnit k:oldUnits) {
							k.setFdIsAvailable(false);
							this.update(k);
						}
					}
					
					// The four arrays are stored in this order, before any parent is linked.
					List<String> orgIds = new ArrayList<String>();
					// 上级单位
					if (unitDatas.get("superiorUnit") != null && !superiorUnit.isEmpty() && superiorUnit.size() > 0) {
						addUnitBase(superiorUnit, orgIds, centerUnit);
					}
					// 同级单位
					if (unitDatas.get("equalUnit") != null && !equalUnit.isEmpty() && equalUnit.size() > 0) {
						addUnitBase(equalUnit, orgIds, centerUnit);
					}
					// 下级单位
					if (unitDatas.get("subordinateUnit") != null && !subordinateUnit.isEmpty() && subordinateUnit.size() > 0) {
						addUnitBase(subordinateUnit, orgIds, centerUnit);
					}
					// 其他数据中心分发的单位
					if (unitDatas.get("otherCenterUnit") != null && !otherCenterUnit.isEmpty() && otherCenterUnit.size() > 0) {
						addUnitBase(otherCenterUnit, orgIds, centerUnit);
					}
					// 更新父结构
					updateUnitParent(superiorUnit);
					updateUnitParent(equalUnit);
					updateUnitParent(subordinateUnit);
					updateUnitParent(otherCenterUnit);
				}
			}
		}
	}
	
	/**
	 *
	 ** 获取数据中心的所有单位并同步机构
	 */
	@Override
	public JSONArray updateSyncUnit(String fdLevel) throws Exception {
		// For each system unit and each data center linked to it, pulls the units around that
		// system unit and stores them. The returned array holds one object per center that did not
		// succeed, with centerCode, centerName and possibly msg; an empty array means every center
		// succeeded.
		JSONArray array = new JSONArray();
		// 所有系统单位
		List<SysUnitDataCenterUnit> centerUnits = getSysUnitDataCenterUnitService().findAll();
		
		if (!CollectionUtils.isEmpty(centerUnits)) {
			for (SysUnitDataCenterUnit centerUnit : centerUnits) {
				// System units without linked centers are skipped and add nothing to the result.
				List<SysUnitDataCenter> centers = centerUnit.getFdCenters();
				if (CollectionUtils.isEmpty(centers)) {
					continue;
				}
				for (SysUnitDataCenter sysUnitDataCenter : centers) {
					JSONObject obj = new JSONObject();
					boolean flag = false;
					obj.put("centerCode", sysUnitDataCenter.getFdAppkey());
					obj.put("centerName", sysUnitDataCenter.getFdName());
					
					String fdType = sysUnitDataCenter.getFdType();
					// Only centers of type 0 are contacted; any other type leaves flag false, so
					// the center is reported with no message.
					if (SysUnitUtil.DATA_CENTER_TYPE_0.equals(fdType)) {
						String fdDataType = sysUnitDataCenter.getFdDataType();
						String fdDomain = sysUnitDataCenter.getFdDomain();
						String url = "";
						// The data type picks the JSON or XML endpoint; unitCode and level are
						// passed as query parameters, e.g. level "1" for unitCode "U01". A data
						// type that is neither leaves the URL empty.
						if (SysUnitUtil.DATA_TYPE_JSON.equals(fdDataType)) {
							url = fdDomain + "/api/sys-dec/sysDecRestService/units?unitCode="
									+ centerUnit.getFdUnitCode() + "&level=" + fdLevel;
						} else if (SysUnitUtil.DATA_TYPE_XML.equals(fdDataType)) {
							url = fdDomain + "/api/sys-dec/sysDecRestService/unitsXml?unitCode="
									+ centerUnit.getFdUnitCode() + "&level=" + fdLevel;
						}
						
						String result = "";
						CloseableHttpResponse response = null;
						CloseableHttpClient client = HttpUtil.createHttpClient(url);
						try {
							Map<String, String> headerMap = new HashMap<String, String>();
							if (SysUnitUtil.DATA_TYPE_JSON.equals(fdDataType)) {
								headerMap.put("Content-Type", "application/json");
							} else if (SysUnitUtil.DATA_TYPE_XML.equals(fdDataType)) {
								headerMap.put("Content-Type", "application/xml");
							}
							// The Authorization header value is built from the center's settings
							// by SysUnitUtil.
							headerMap.put("Authorization", SysUnitUtil.getDecBase64(sysUnitDataCenter));
							response = HttpUtil.doSynchGet(client, url, headerMap);
							HttpEntity httpEntity = response.getEntity();
							// The response body is decoded as UTF-8 whatever charset the server
							// declares.
							result = EntityUtils.toString(httpEntity, StandardCharsets.UTF_8);
							logger.debug("result:{}", result);
						
							if (StringUtil.isNotNull(result)) {
								if (SysUnitUtil.DATA_TYPE_JSON.equals(fdDataType)) {
									JSONObject resultJson = JSONObject.fromObject(result);
									// Status "0" means success and "1001" means the system unit is
									// gone or invalid at the platform. Both are compared as
									// strings, so a status parsed as a JSON number takes the
									// generic branch.
									if ("0".equals(resultJson.get("status"))) {
										addUnitToDb(result, sysUnitDataCenter.getFdAppkey(), centerUnit);
										flag = true;
									} else if ("1001".equals(resultJson.get("status"))) {
										obj.put("msg", "平台中该系统单位已不存在或者失效，无法同步数据！");
									} else {
										obj.put("msg", resultJson.get("msg") != null ? resultJson.get("msg") : "");
									}
								} else if (SysUnitUtil.DATA_TYPE_XML.equals(fdDataType)) {
									// The XML reply is unmarshalled with JAXB and converted by
									// JAXBUtil.parserUnit into the same {"datas": ...} JSON, so
									// addUnitToDb serves both formats.
									Unmarshaller resultUnmarshaller = JAXBUtil.getUnMarshaller(DataResultUnit.class);
									DataResultUnit dataResultUnit = (DataResultUnit) resultUnmarshaller.unmarshal(new StringReader(result));
									if ("0".equals(dataResultUnit.getStatus())) {
										List<DataUnitSync> units = dataResultUnit.getUnits();
										JSONObject jsonObj = new JSONObject();
										JSONObject unitObj = JAXBUtil.parserUnit(units);
										jsonObj.put("datas", unitObj);
										addUnitToDb(jsonObj.toString(), sysUnitDataCenter.getFdAppkey(), centerUnit);
										flag = true;
									} else if ("1001".equals(dataResultUnit.getStatus())) {
										obj.put("msg", "平台中该系统单位已不存在或者失效，无法同步数据！");
									} else {
										obj.put("msg", dataResultUnit.getMsg() != null ? dataResultUnit.getMsg() : "");
									}
								}
							}
						} catch (ConnectException e) {
							if (response != null) {
								response.close();
							}
							client.close();
							logger.error(e.toString());
							e.printStackTrace();
							obj.put("msg", "连接平台失败，请检查平台地址配置是否正确！");
						} catch (Exception e) {
							if (response != null) {
								response.close();
							}
							client.close();
							logger.error(e.toString());
							e.printStackTrace();
							obj.put("msg", e.getMessage() == null ? "失败！" : e.getMessage());
						} finally {
							if (response != null) {
								response.close();
							}
							client.close();
						}
					}
					
					// Only failures are returned, so a success is shown by the center's absence
					// from the array.
					if (!flag) { // 未同步成功的返回提示
						array.add(obj);
					}
				}
			}
			return array;
		}
		// Reached only when no system units exist at all; this result then holds a plain string
		// rather than an object.
		array.add("同步失败,请检查单位编号是否填写正确！");
		return array;
	}

	/**
	 * 根据Code查找内部单位
	 * 
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<KmImissiveUnit> findListByUnitCode(String fdUnitCode, Integer fdNature) throws Exception {
		// Matches available units with the given code and no absolute code, optionally of one
		// nature; the list is returned as findList gives it.
		List<KmImissiveUnit> unitList = new ArrayList<KmImissiveUnit>();
		HQLInfo hqlInfo = new HQLInfo();
		String whereBlock = "kmImissiveUnit.fdCode=:fdCode and kmImissiveUnit.fdIsAvailable !=:fdIsAvailable and kmImissiveUnit.fdAbsoluteCode is null";
		if (fdNature != null) {
			whereBlock = StringUtil.linkString(whereBlock, " and ", "kmImissiveUnit.fdNature=:fdNature");
			hqlInfo.setParameter("fdNature", fdNature);
		}
		hqlInfo.setWhereBlock(whereBlock);
		hqlInfo.setParameter("fdIsAvailable", false);
		hqlInfo.setParameter("fdCode", fdUnitCode);
		unitList = findList(hqlInfo);
		return unitList;
	}
	
	/**
	 * 根据Code和数据中心查找内部单位
	 * 
	 */
	@SuppressWarnings("unchecked")
	@Override
	public KmImissiveUnit findByCenterCode(String fdUnitCode, Integer fdNature, String fdCenterCode) throws Exception {
		// Returns the first available unit with the code. The center filter, and with it the
		// empty-absolute-code rule, applies only when a center code is given, so without one,
		// units with any absolute code also match.
		HQLInfo hqlInfo = new HQLInfo();
		String whereBlock = "kmImissiveUnit.fdCode=:fdCode and kmImissiveUnit.fdIsAvailable !=:fdIsAvailable ";
		if (fdNature != null) {
			whereBlock = StringUtil.linkString(whereBlock, " and ", "kmImissiveUnit.fdNature=:fdNature");
			hqlInfo.setParameter("fdNature", fdNature);
		}
		if (StringUtil.isNotNull(fdCenterCode)) {
			whereBlock = StringUtil.linkString(whereBlock, " and ",
					"kmImissiveUnit.fdCenterCode=:fdCenterCode and kmImissiveUnit.fdAbsoluteCode is null");
			hqlInfo.setParameter("fdCenterCode", fdCenterCode);
		}
		hqlInfo.setWhereBlock(whereBlock);
		hqlInfo.setParameter("fdIsAvailable", false);
		hqlInfo.setParameter("fdCode", fdUnitCode);
		List<KmImissiveUnit> unitList = (List<KmImissiveUnit>) findList(hqlInfo);
		if (unitList != null && unitList.size() > 0) {
			return unitList.get(0);
		}
		return null;
	}
	
	/**
	 * 根据Code和绝对编码查找内部单位
	 * 
	 */
	@SuppressWarnings("unchecked")
	@Override
	public KmImissiveUnit findByUnitCode(String fdUnitCode, Integer fdNature, String fdAbsoluteCode) throws Exception {
		// A given absolute code must match exactly; a blank one requires the stored absolute code
		// to be null, so the two cases never overlap.
		HQLInfo hqlInfo = new HQLInfo();
		String whereBlock = "kmImissiveUnit.fdCode=:fdCode and kmImissiveUnit.fdIsAvailable !=:fdIsAvailable";
		if (fdNature != null) {
			whereBlock = StringUtil.linkString(whereBlock, " and ", "kmImissiveUnit.fdNature=:fdNature");
			hqlInfo.setParameter("fdNature", fdNature);
		}
		if(StringUtil.isNotNull(fdAbsoluteCode)){
			whereBlock = StringUtil.linkString(whereBlock, " and ", "kmImissiveUnit.fdAbsoluteCode=:fdAbsoluteCode");
			hqlInfo.setParameter("fdAbsoluteCode", fdAbsoluteCode);
		}else{
			whereBlock = StringUtil.linkString(whereBlock, " and ", "kmImissiveUnit.fdAbsoluteCode is null");
		}
		hqlInfo.setWhereBlock(whereBlock);
		hqlInfo.setParameter("fdIsAvailable", false);
		hqlInfo.setParameter("fdCode", fdUnitCode);
		List<KmImissiveUnit> unitList = (List<KmImissiveUnit>) findList(hqlInfo);
		if (unitList != null && unitList.size() > 0) {
			return unitList.get(0);
		}
		return null;
	}

	/**
	 * 根据Code查找内部单位，有取第一个
	 * 
	 */
	@SuppressWarnings("unchecked")
	@Override
	public KmImissiveUnit findByUnitCode(String fdUnitCode, Integer fdNature) throws Exception {
		// Assumes findListByUnitCode returns a list; with several matches the first one returned
		// wins.
		List<KmImissiveUnit> unitList = findListByUnitCode(fdUnitCode, fdNature);
		if (!unitList.isEmpty()) {
			return unitList.get(0);
		}
		return null;
	}

	/**
	 * 根据级别及内部或外部单位类型查找内部单位列表
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<KmImissiveUnit> findByUnitLevel(KmImissiveUnit unit, String fdLevel, Integer fdNature)
			throws Exception {
		// Level "1" returns the unit's parent without a query, and without the availability or
		// nature filters. Level "0" returns siblings, "-1" children, and "3" the units of the same
		// center that carry an absolute code. Any other level string, or "1" for a unit without a
		// parent, gives an empty list.
		List<KmImissiveUnit> l = new ArrayList<KmImissiveUnit>();
		HQLInfo hqlInfo = new HQLInfo();
		String whereBlock = "kmImissiveUnit.fdIsAvailable=:fdIsAvailable ";
		hqlInfo.setParameter("fdIsAvailable", true);
		if (fdNature != null) {
			whereBlock = StringUtil.linkString(whereBlock, " and ", "kmImissiveUnit.fdNature=:fdNature");
			hqlInfo.setParameter("fdNature", fdNature);
		}
		if (fdLevel.equals("1") && unit.getFdParent() != null) {
			l.add((KmImissiveUnit) unit.getFdParent());
		}
		// Siblings exclude the unit itself. With a parent they share that parent; without one they
		// are the other parentless units of the same center. Example: U under parent P gives every
		// available unit under P except U.
		if (fdLevel.equals("0")) {
			if (unit.getFdParent() != null) {
				whereBlock = StringUtil.linkString(whereBlock, " and ",
						"kmImissiveUnit.fdId <> :fdUnitId and kmImissiveUnit.hbmParent.fdId=:fdParentId and kmImissiveUnit.fdAbsoluteCode is null");
				hqlInfo.setParameter("fdUnitId", unit.getFdId());
				hqlInfo.setParameter("fdParentId", unit.getFdParent().getFdId());
				hqlInfo.setWhereBlock(whereBlock);
				l = (List<KmImissiveUnit>) findList(hqlInfo);
			} else {
				//单位Code有关联关系的情况为同级单位，且父单位都为该中心本身的上级单位
				whereBlock = StringUtil.linkString(whereBlock, " and ",
						"kmImissiveUnit.fdId <> :fdUnitId and kmImissiveUnit.hbmParent is null and kmImissiveUnit.fdCenterCode=:fdCenterCode and kmImissiveUnit.fdAbsoluteCode is null");
				hqlInfo.setParameter("fdUnitId", unit.getFdId());
				hqlInfo.setParameter("fdCenterCode", unit.getFdCenterCode());
				hqlInfo.setWhereBlock(whereBlock);
				l = (List<KmImissiveUnit>) findList(hqlInfo);
			}
		}
		// Children are the units whose parent is this unit, limited to those without an absolute
		// code.
		if (fdLevel.equals("-1")) {
			whereBlock = StringUtil.linkString(whereBlock, " and ",
					"kmImissiveUnit.hbmParent.fdId=:fdParentId and kmImissiveUnit.fdAbsoluteCode is null");
			hqlInfo.setParameter("fdParentId", unit.getFdId());
			hqlInfo.setWhereBlock(whereBlock);
			l = (List<KmImissiveUnit>) findList(hqlInfo);
		}
		//其他数据同步中心同步过来的单位
		if(fdLevel.equals("3")) {
			whereBlock = StringUtil.linkString(whereBlock, " and ",
					"kmImissiveUnit.fdCenterCode=:fdCenterCode and kmImissiveUnit.fdAbsoluteCode is not null");
			hqlInfo.setParameter("fdCenterCode", unit.getFdCenterCode());
			hqlInfo.setWhereBlock(whereBlock);
			l = (List<KmImissiveUnit>) findList(hqlInfo);
		}
		return l;
	}
	
	/**
	 * Builds a single-sheet workbook with one header row of 13 localized titles, then one row per
	 * unit in the order findByPrimaryKeys returns them. Null or empty ids give a header-only
	 * workbook.
	 */
	@Override
	public HSSFWorkbook exportUnits(String[] ids) throws Exception {
		HSSFWorkbook wb = new HSSFWorkbook();
		HSSFSheet sheet = wb.createSheet();
		HSSFDataFormat format = wb.createDataFormat();
		HSSFCellStyle titleStyle = buildStyle(wb, "title");
		HSSFCellStyle contentStyle = buildStyle(wb, "content");

		String[] columns = new String[] { ResourceUtil.getString("sys-unit:kmImissiveUnit.fdName"),
				ResourceUtil.getString("sys-unit:kmImissiveUnit.fdShortName"), ResourceUtil.getString("sys-unit:kmImissiveUnit.fdUnitLeader"),
				ResourceUtil.getString("sys-unit:kmImissiveUnit.fdNature"), ResourceUtil.getString("sys-unit:kmImissiveUnit.fdIsAvailable"),
				ResourceUtil.getString("sys-unit:kmImissiveUnit.fdCode"), ResourceUtil.getString("sys-unit:kmImissiveUnit.fdSecretaryId"),
				ResourceUtil.getString("sys-unit:kmImissiveUnit.fdMeetingLiaison"), ResourceUtil.getString("sys-unit:kmImissiveUnit.fdSuperViseLiaison"),
				ResourceUtil.getString("sys-unit:kmImissiveUnit.fdProposalLiaison"), ResourceUtil.getString("sys-unit:kmImissiveUnit.fdAdviseLiaison"),
				ResourceUtil.getString("sys-unit:kmImissiveUnit.docCreateId"), ResourceUtil.getString("sys-unit:kmImissiveUnit.docCreateTime")};
		HSSFRow row = sheet.createRow(0);// 创建第一列
		HSSFCell cell;
		for (int i = 0; i < columns.length; i++) {
			cell = row.createCell(i);
			contentStyle.setDataFormat(format.getFormat("@"));
			cell.setCellStyle(titleStyle);
			cell.setCellType(Cell.CELL_TYPE_STRING);
			cell.setCellValue(columns[i]);
			// Column width is in 1/256ths of a character, so 5000 gives about 19.5 characters per
			// column.
			sheet.setColumnWidth(i, 5000);
		}
		
		List<KmImissiveUnit> units = findByPrimaryKeys(ids);
		if(units != null && units.size() >0) {
			for(int i=0;i<units.size();i++) {
				// Content starts at row 1 because row 0 holds the header.
				HSSFRow contentRow = sheet.createRow(i+1);//创建内容行
				String[] contents = getContents(units.get(i));
				//设置文档其他属性
				for (int j = 0; j < contents.length; j++) {
					cell = contentRow.createCell(j);
					// contentStyle is one shared style object, so this text format "@" applies to
					// every content cell and is simply set again on each pass.
					contentStyle.setDataFormat(format.getFormat("@"));
					cell.setCellStyle(contentStyle);
					cell.setCellType(Cell.CELL_TYPE_STRING);
					cell.setCellValue(contents[j]);
				}
			}
			return wb;
		}
		
		return wb;
	}
	
	/**
	 * Produces the 13 cell values in the same order as the export header. Nature 1 shows as
	 * internal and any other value, including 0 from addUnit and 2 from sync, shows as other. The
	 * nature and the creator are dereferenced without null checks.
	 */
	private String[] getContents(KmImissiveUnit kmImissiveUnit) {
		List<String> list = new ArrayList<String>();
		//添加属性到前面
		list.add(kmImissiveUnit.getFdName());
		list.add(kmImissiveUnit.getFdShortName());
		list.add(kmImissiveUnit.getFdUnitLeader() == null ? "" : kmImissiveUnit.getFdUnitLeader().getFdName());
		list.add(kmImissiveUnit.getFdNature().intValue() == 1 ? "内部单位" : "其它单位");
		list.add(kmImissiveUnit.getFdIsAvailable()?"是":"否");
		list.add(kmImissiveUnit.getFdCode());
		List<SysOrgElement> fdSecretary = kmImissiveUnit.getFdSecretary();
		String fdSecretaryNames = getElementNames(fdSecretary);
		list.add(fdSecretaryNames);
		List<SysOrgElement> fdMeetingLiaison = kmImissiveUnit.getFdMeetingLiaison();
		String fdMeetingLiaisonNames = getElementNames(fdMeetingLiaison);
		list.add(fdMeetingLiaisonNames);
		List<SysOrgElement> fdSuperViseLiaison = kmImissiveUnit.getFdSuperViseLiaison();
		String fdSuperViseLiaisonNames = getElementNames(fdSuperViseLiaison);
		list.add(fdSuperViseLiaisonNames);
		List<SysOrgElement> fdProposalLiaison = kmImissiveUnit.getFdProposalLiaison();
		String fdProposalLiaisonNames = getElementNames(fdProposalLiaison);
		list.add(fdProposalLiaisonNames);
		List<SysOrgElement> fdAdviseLiaison = kmImissiveUnit.getFdAdviseLiaison();
		String fdAdviseLiaisonNames = getElementNames(fdAdviseLiaison);
		list.add(fdAdviseLiaisonNames);
		//添加属性到后面
		list.add(kmImissiveUnit.getDocCreator().getFdName());
		list.add(DateUtil.convertDateToString(kmImissiveUnit.getDocCreateTime(), DateUtil.PATTERN_DATETIME));
		
		return list.toArray(new String[0]);
	}
	
	/**
	 * Joins names with a trailing separator, e.g. ["A", "B"] gives "A;B;"; a null or empty list
	 * gives "".
	 */
	private String getElementNames(List<SysOrgElement> elements) {
		StringBuilder sb = new StringBuilder();
		if(elements !=null && elements.size() > 0) {
			for(SysOrgElement element:elements) {
				sb.append(element.getFdName()).append(";");
			}
		}
		return sb.toString();
	}
	
	/**
	 * Both styles get thin black borders on all sides and the same font name; only "title" is also
	 * centered and set to 10-point bold, so content keeps the default font size.
	 */
	@SuppressWarnings("deprecation")
	private HSSFCellStyle buildStyle(HSSFWorkbook wb, String key) {
		HSSFCellStyle style = wb.createCellStyle();
		style.setBorderTop(HSSFCellStyle.BORDER_THIN);
		style.setBorderBottom(HSSFCellStyle.BORDER_THIN);
		style.setBorderLeft(HSSFCellStyle.BORDER_THIN);
		style.setBorderRight(HSSFCellStyle.BORDER_THIN);
		style.setTopBorderColor(IndexedColors.BLACK.index);
		style.setBottomBorderColor(IndexedColors.BLACK.index);
		style.setLeftBorderColor(IndexedColors.BLACK.index);
		style.setRightBorderColor(IndexedColors.BLACK.index);
		HSSFFont styleFont = wb.createFont();
		if("title".equals(key)) {
			style.setAlignment(HSSFCellStyle.ALIGN_CENTER);
			styleFont.setFontHeightInPoints((short) 10);
			styleFont.setBold(true);
		}
		styleFont.setFontName("微软雅黑");
		style.setFont(styleFont);
		return style;
	}

	/**
	 * Finds the first available unit with the given code among the members of a unit group,
	 * optionally of one nature. A blank group id or an empty group returns null, and the group id
	 * must exist because its member list is read directly.
	 */
	@Override
	public KmImissiveUnit findByUnitCodeGroup(String fdUnitCode, Integer fdNature, String fdGroupId) throws Exception {
		if (StringUtil.isNotNull(fdGroupId)) {
			SysUnitGroup sysUnitGroup = (SysUnitGroup) getSysUnitGroupService().findByPrimaryKey(fdGroupId);
			List<KmImissiveUnit> kmImissiveUnits = sysUnitGroup.getKmImissiveUnits();
			List<String> unitIds = new ArrayList<String>();
			if (kmImissiveUnits != null && !kmImissiveUnits.isEmpty()) {
				for (KmImissiveUnit kmImissiveUnit : kmImissiveUnits) {
					unitIds.add(kmImissiveUnit.getFdId());
				}
				List<KmImissiveUnit> unitList = new ArrayList<KmImissiveUnit>();
				HQLInfo hqlInfo = new HQLInfo();
				// The member ids become an IN restriction, so only units belonging to the group
				// can match.
				String whereBlock = "kmImissiveUnit.fdCode=:fdCode and kmImissiveUnit.fdIsAvailable !=:fdIsAvailable and " +
						HQLUtil.buildLogicIN("kmImissiveUnit.fdId", unitIds);
				if (fdNature != null) {
					whereBlock = StringUtil.linkString(whereBlock, " and ", "kmImissiveUnit.fdNature=:fdNature");
					hqlInfo.setParameter("fdNature", fdNature);
				}
				hqlInfo.setWhereBlock(whereBlock);
				hqlInfo.setParameter("fdIsAvailable", false);
				hqlInfo.setParameter("fdCode", fdUnitCode);
				unitList = (List<KmImissiveUnit>) findList(hqlInfo);
				if (!unitList.isEmpty()) {
					return unitList.get(0);
				}
			} else {
				return null;
			}
		}
		return null;
	}

	/**
	 * Group-limited variant of findByUnitLevel: results are restricted to available members of the
	 * group. Level "1" returns the parent only if it is a member. Level "0" returns siblings only
	 * when the unit has a parent, and level "-1" returns children. Level "3", a blank id or an
	 * empty group give an empty list.
	 */
	@Override
	public List<KmImissiveUnit> findByUnitLevelGroup(KmImissiveUnit unit, String fdLevel, Integer fdNature,
			String fdGroupId) throws Exception {
		List<KmImissiveUnit> resList = new ArrayList<KmImissiveUnit>();
		if (StringUtil.isNotNull(fdGroupId)) {
			SysUnitGroup sysUnitGroup = (SysUnitGroup) getSysUnitGroupService().findByPrimaryKey(fdGroupId);
			List<KmImissiveUnit> kmImissiveUnits = sysUnitGroup.getKmImissiveUnits();
			List<String> unitIds = new ArrayList<String>();
			if (kmImissiveUnits != null && !kmImissiveUnits.isEmpty()) {
				for (KmImissiveUnit kmImissiveUnit : kmImissiveUnits) {
					unitIds.add(kmImissiveUnit.getFdId());
				}
				HQLInfo hqlInfo = new HQLInfo();
				// The parent condition is part of the base query, so every query here filters by
				// parent, and only levels "0" and "-1" bind fdParentId and run it.
				String whereBlock = "kmImissiveUnit.fdIsAvailable=:fdIsAvailable "
						+ "and kmImissiveUnit.hbmParent.fdId=:fdParentId and "
						+ HQLUtil.buildLogicIN("kmImissiveUnit.fdId", unitIds);
				hqlInfo.setParameter("fdIsAvailable", true);
				if (fdNature != null) {
					whereBlock = StringUtil.linkString(whereBlock, " and ", "kmImissiveUnit.fdNature=:fdNature");
					hqlInfo.setParameter("fdNature", fdNature);
				}

				if (fdLevel.equals("1") && unit.getFdParent() != null) {
					KmImissiveUnit parentUnit = (KmImissiveUnit) unit.getFdParent();
					if (unitIds.contains(parentUnit.getFdId())) {
						resList.add((KmImissiveUnit) unit.getFdParent());
					}
				}
				if (fdLevel.equals("0") && unit.getFdParent() != null) {
					whereBlock = StringUtil.linkString(whereBlock, " and ", "kmImissiveUnit.fdId <> :fdUnitId");
					hqlInfo.setParameter("fdUnitId", unit.getFdId());
					hqlInfo.setParameter("fdParentId", unit.getFdParent().getFdId());
					hqlInfo.setWhereBlock(whereBlock);
					resList = (List<KmImissiveUnit>) findList(hqlInfo);
				}
				if (fdLevel.equals("-1")) {
					hqlInfo.setParameter("fdParentId", unit.getFdId());
					hqlInfo.setWhereBlock(whereBlock);
					resList = (List<KmImissiveUnit>) findList(hqlInfo);
				}
				return resList;
			} else {
				return resList;
			}
		}
		return resList;
	}
}
