/*
 * Stores configuration switches as property/value rows and reads them back for forms. Saving takes
 * every request parameter whose name starts with "fd" and writes it as one row. It joins multiple
 * values with ';', stores values whose keys end in Date as yyyy-MM-dd, and logs each old and new
 * value. The readers rebuild indexed detail rows by querying prefixes such as "fdDetail.0.", then
 * "fdDetail.1.", until a prefix has no rows. They strip the prefix to give one map for each row.
 * The bank flag is read from the single fdUseBank row, and the budgeting status update is passed
 * to the budgeting service only when that module is present.
 */
package com.selnotix.kmss.fssc.base.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.convertor.ConvertorContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.eop.basedata.service.IEopBasedataSwitchService;
import com.selnotix.kmss.fssc.base.model.FsscBaseSwitch;
import com.selnotix.kmss.fssc.base.service.IFsscBaseSwitchService;
import com.selnotix.kmss.fssc.base.util.FsscBaseUtil;
import com.selnotix.kmss.fssc.common.interfaces.IFsscCommonBudgetingService;
import com.selnotix.kmss.fssc.common.util.FsscCommonUtil;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.log.util.oper.UserOperContentHelper;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.hibernate.Query;

/**
 * 描述:开关配置服务接口实现
 */
public class FsscBaseSwitchServiceImp extends FsscBaseBusinessServiceImp implements IFsscBaseSwitchService, IEopBasedataSwitchService {
    
    /**
     * Budgeting service, fetched from the Spring context the first time getFsscBudgetingService is
     * called.
     */
    private IFsscCommonBudgetingService fsscBudgetingService;
    
    public IFsscCommonBudgetingService getFsscBudgetingService(){
        // Looked up only while the field is still null; later calls reuse the cached reference.
        if (fsscBudgetingService == null) {
            fsscBudgetingService =(IFsscCommonBudgetingService)
                            SpringBeanUtil.getBean("fsscBudgetingService");
        }
        return fsscBudgetingService;
    }

	@Override
	public IBaseModel convertBizFormToModel(IExtendForm form,IBaseModel model,ConvertorContext context) throws Exception{
		model = super.convertBizFormToModel(form, model, context);
		if(model instanceof com.selnotix.kmss.fssc.base.model.FsscBaseSwitch){
			FsscBaseSwitch fbs = (FsscBaseSwitch) model;
		}
		return model;
	}

	@Override
	public IBaseModel initBizModelSetting(RequestContext requestContext) throws Exception{
		FsscBaseSwitch fsscBaseSwitch = new FsscBaseSwitch();
		FsscBaseUtil.initModelFromRequest(fsscBaseSwitch, requestContext);
		return fsscBaseSwitch;
	}

	public void initCoreServiceFormSetting(IExtendForm form, IBaseModel model,RequestContext requestContext) throws Exception {
		FsscBaseSwitch fsscBaseSwitch = (FsscBaseSwitch)model;
		
	}

	@Override
	public void updateSwitch(IExtendForm form, RequestContext requestContext)throws Exception{
		// Loads every stored switch, keys it by property name so existing rows can be reused and
		// their old values logged, and deletes each one; keys missing from the request are not
		// saved again.
		List<FsscBaseSwitch> switchList = this.findList(new HQLInfo());
		Map<String,FsscBaseSwitch> resultMap = new HashMap<String,FsscBaseSwitch>();
		for(FsscBaseSwitch fsscBaseSwitch:switchList){
			resultMap.put(fsscBaseSwitch.getFdProperty(), fsscBaseSwitch);
			this.delete(fsscBaseSwitch);
		}
		Map<String, String[]> parameterMap = requestContext.getParameterMap();
		Iterator<Map.Entry<String, String[]>> it = parameterMap.entrySet().iterator();
		Object oldValue = "";
		Object	newValue = "";
		while (it.hasNext()) {
			// Reset for each parameter so the previous key's values do not carry into this key's
			// value or log entry.
			oldValue = "";
		 	newValue = "";
			Map.Entry<String, String[]> entry = it.next();
			String key = entry.getKey();
			// Only non-empty names starting with "fd" are treated as switches; other request
			// parameters are skipped.
			if(!StringUtil.isNotNull(key) || !key.startsWith("fd")) {
				continue;
			}
			FsscBaseSwitch fsscBaseSwitch = new FsscBaseSwitch();
			// An existing row for this key is reused, and its stored value becomes the old value
			// for logging.
			if(resultMap.containsKey(key)) {
				fsscBaseSwitch = resultMap.get(key);
				oldValue = fsscBaseSwitch.getFdValue();
			}
			fsscBaseSwitch.setFdProperty(key);
			String[] value = entry.getValue();
			// A parameter with no values leaves fdValue as it was: unset on a new row, the
			// previous value on a reused one.
			if(value.length > 0) {
				int len = value.length;
				// Each value is appended with a trailing separator; values ["A","B"] build "A;B;",
				// and the last ';' is cut below to give "A;B".
				for(int i = 0; i < len; i++) {
					newValue = newValue + value[i] + ";";
				}
				// With at least one value, newValue here ends in ';', so removing its last
				// character stays in range.
				if(newValue != null && StringUtil.isNotNull(String.valueOf(newValue))) {
					newValue = newValue.toString().substring(0, newValue.toString().length() - 1);
					// Keys ending in Date arrive in the user's locale date format and are stored
					// as yyyy-MM-dd, which viewOpenOrClose parses back.
					if(key.endsWith("Date")) {
						String pattern = ResourceUtil.getString("date.format.date", ResourceUtil.getLocaleByUser());
						String tempStr = newValue.toString();
						Date tempDate = DateUtil.convertStringToDate(tempStr, pattern);
						tempStr = DateUtil.convertDateToString(tempDate, "yyyy-MM-dd");
						fsscBaseSwitch.setFdValue(tempStr);
					}else{
						fsscBaseSwitch.setFdValue(newValue.toString());
					}
				}
			}
			// Written with saveOrUpdate on the DAO's Hibernate session, which covers both new and
			// reused rows.
			this.getBaseDao().getHibernateSession().saveOrUpdate(fsscBaseSwitch);
			// With logging allowed, a changed value is logged as an update with old and new
			// values, and an equal value as an add with the new value; for a new key oldValue is
			// "", so any non-empty value logs as an update.
			if(UserOperHelper.allowLogOper("updateSwitch", FsscBaseSwitch.class.getName())){
				if(oldValue != null && !oldValue.equals(newValue)){
					UserOperContentHelper.putUpdate(fsscBaseSwitch).putSimple(key,oldValue, newValue);
				}else if(oldValue!=null && oldValue.equals(newValue)){
					UserOperContentHelper.putAdd(fsscBaseSwitch).putSimple(key, newValue);
				}
			}
		}
	}

	@Override
	public List<Map<String, String>> viewOpenOrClose() throws Exception {
		List<Map<String, String>> formMapList = new ArrayList<Map<String,String>>();
		
		String preName = "";
		
		// Rows are numbered from 0, and the loop stops at the first index with no rows, so a gap
		// in numbering hides every later row.
		int i = 0;
		while(true){
			preName = "fdDetail." + i + ".";
		    
			Map<String, String> valMap = new HashMap<String, String>();
			
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setWhereBlock(" fsscBaseSwitch.fdProperty like :fdProperty");
			// The '.' after the index keeps rows apart: "fdDetail.1.%" matches "fdDetail.1.fdName"
			// but not "fdDetail.10.fdName".
			hqlInfo.setParameter("fdProperty", preName + "%");
			List<FsscBaseSwitch> result = this.findList(hqlInfo);
			if (ArrayUtil.isEmpty(result)) {
				break;
			}
			for (FsscBaseSwitch openOrClose : result) {
				// Stored dates are yyyy-MM-dd and are returned in the user's locale format; an
				// empty stored date leaves that field out of the map.
				if (openOrClose.getFdProperty().endsWith("Date")) {
					
					String pattern = ResourceUtil.getString("date.format.date", ResourceUtil.getLocaleByUser());
					String tempStr = openOrClose.getFdValue();
					if(StringUtil.isNull(tempStr)) {
						continue;
					}
					Date tempDate = DateUtil.convertStringToDate(tempStr, "yyyy-MM-dd");
					tempStr = DateUtil.convertDateToString(tempDate, pattern);
					// The map key is the property with its row prefix removed, for example
					// "fdDetail.2.fdStartDate" becomes "fdStartDate".
					valMap.put(openOrClose.getFdProperty().replace(preName, ""),tempStr);
				}else {
					valMap.put(openOrClose.getFdProperty().replace(preName, ""),openOrClose.getFdValue());
				}
			}
			formMapList.add(valMap);
			i+=1;
		}
		return formMapList;
	}

	@Override
	public List<Map<String, String>> budgetRuleDetail() throws Exception {
		List<Map<String, String>> formMapList = new ArrayList<Map<String,String>>();
		
		String preName = "";
		
		int i = 0;
		// Uses the same scan by index as viewOpenOrClose under the "fdBudgetRuleDetail." prefix,
		// with values copied as stored and no date conversion.
		while(true){
			preName = "fdBudgetRuleDetail." + i + ".";
		    
			Map<String, String> valMap = new HashMap<String, String>();
			
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setWhereBlock(" fsscBaseSwitch.fdProperty like :fdProperty");
			hqlInfo.setParameter("fdProperty", preName + "%");
			List<FsscBaseSwitch> result = this.findList(hqlInfo);
			if (ArrayUtil.isEmpty(result)) {
				break;
			}
			for(FsscBaseSwitch openOrClose : result){
				valMap.put(openOrClose.getFdProperty().replace(preName, ""),openOrClose.getFdValue());
			}
			formMapList.add(valMap);
			i+=1;
		}
		return formMapList;
	}
	
	@Override
    public List<Map<String,String>> deduBdgetDetail()throws Exception{
	    List<Map<String, String>> formMapList = new ArrayList<Map<String,String>>();
        String preName = "";
        int i = 0;
        while(true){
             // Same scan by index under the "fdDeduBudgetRuleDetail." prefix, with values copied
             // as stored.
             preName = "fdDeduBudgetRuleDetail." + i + ".";
            Map<String, String> valMap = new HashMap<String, String>();
            HQLInfo hqlInfo = new HQLInfo();
            hqlInfo.setWhereBlock(" fsscBaseSwitch.fdProperty like :fdProperty");
            hqlInfo.setParameter("fdProperty", preName + "%");
            List<FsscBaseSwitch> result = this.findList(hqlInfo);
            if (ArrayUtil.isEmpty(result)) {
                break;
            }
            for (FsscBaseSwitch openOrClose : result) {
                valMap.put(openOrClose.getFdProperty().replace(preName, ""),openOrClose.getFdValue());
            }
            formMapList.add(valMap);
            i+=1;
        }
        return formMapList;
    
	}

	@Override
    public List<Map<String,String>> deduProvisionDetail()throws Exception{
	    List<Map<String, String>> formMapList = new ArrayList<Map<String,String>>();
        String preName = "";
        int i = 0;
        while(true){
             // Same scan by index under the "fdDeduProvisionRuleDetail." prefix, with values
             // copied as stored.
             preName = "fdDeduProvisionRuleDetail." + i + ".";
            Map<String, String> valMap = new HashMap<String, String>();
            HQLInfo hqlInfo = new HQLInfo();
            hqlInfo.setWhereBlock(" fsscBaseSwitch.fdProperty like :fdProperty");
            hqlInfo.setParameter("fdProperty", preName + "%");
            List<FsscBaseSwitch> result = this.findList(hqlInfo);
            if (ArrayUtil.isEmpty(result)) {
                break;
            }
            for (FsscBaseSwitch openOrClose : result) {
                valMap.put(openOrClose.getFdProperty().replace(preName, ""),openOrClose.getFdValue());
            }
            formMapList.add(valMap);
            i+=1;
        }
        return formMapList;
    
	}

	@Override
    public JSONObject updateBudgetingStatus() throws Exception {
	    // If the budgeting module is absent, a success result is returned and nothing is updated.
	    if(FsscCommonUtil.checkHasModule("/fssc/budgeting/") ){
            return getFsscBudgetingService().updateBudgetingStatus();
        }
        JSONObject obj = new JSONObject();
        obj.put("result", "success");
        return obj;
    }

    @Override
    public JSONObject bankOpenOrClose() throws Exception {

        JSONObject obj = new JSONObject();
        // Reads the raw stored value of the fdUseBank switch with an HQL query on the session.
        String sql = "select fsscBaseSwitch.fdValue from com.selnotix.kmss.fssc.base.model.FsscBaseSwitch"
                + " fsscBaseSwitch where fsscBaseSwitch.fdProperty=:fdProperty ";
            Query query = getBaseDao().getHibernateSession().createQuery(sql);
            query.setParameter("fdProperty", "fdUseBank");
            List list = query.list();

           // The first row's value is returned as a string, and having no row or a null value
           // gives an empty result.
           if(!list.isEmpty()&&(!ArrayUtil.isEmpty(list)&&list.get(0)!=null)){
               String fdValue = list.get(0)+"";
               obj.put("result", fdValue);
           }else {
               obj.put("result", "");
           }
        return obj;
    }
	
}
