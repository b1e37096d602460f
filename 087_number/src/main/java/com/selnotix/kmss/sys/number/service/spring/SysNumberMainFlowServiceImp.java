/*
 * Serves the number-flow records behind flow numbers. Lookups go to the DAO, which is cast from
 * getBaseDao to ISysNumberMainFlowDao. getLinkModelName loads any entity by model name and id
 * through Hibernate and reads its fdName. getElements parses a rule string split by semicolons,
 * commas and "@@@" into NumberContentElement objects. updateFlowNo sets a new flow number,
 * rewrites the stored per-rule content with that number and then saves the record.
 */
package com.selnotix.kmss.sys.number.service.spring;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseCoreInnerServiceImp;
import com.selnotix.kmss.sys.number.dao.ISysNumberMainFlowDao;
import com.selnotix.kmss.sys.number.model.SysNumberMainFlow;
import com.selnotix.kmss.sys.number.service.ISysNumberMainFlowService;
import com.selnotix.kmss.sys.number.util.NumberContentElement;
import com.selnotix.kmss.util.ObjectUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.slf4j.LoggerFactory;

/**
 *         流水号主档作用流程服务接口实现类
 */
public class SysNumberMainFlowServiceImp extends BaseCoreInnerServiceImp implements
		ISysNumberMainFlowService {



	/**
	 * 获得流水号
	 * 
	 * @param mainId
	 * @param limitValue
	 * @return
	 * @throws Exception
	 */
	@Override
	public IBaseModel getSysNumberMainFlow(String mainId, String limitValue) throws Exception {
		// The isLock flag is not set here; that variant is the overload below.
		return ((ISysNumberMainFlowDao) getBaseDao()).getSysNumberMainFlow(mainId, limitValue);
	}
	
	/**
	 * 获得流水号
	 * 
	 * @param mainId
	 * @param limitValue
	 * @param isLock
	 * @return
	 * @throws Exception
	 */
	@Override
	public IBaseModel getSysNumberMainFlow(String mainId, String limitValue, boolean isLock) throws Exception {
		return ((ISysNumberMainFlowDao) getBaseDao()).getSysNumberMainFlow(mainId, limitValue, isLock);
	}

	/**
	 * 获取模块实际名称
	 * 
	 * @param modelName
	 * @param modelId
	 * @return
	 * @throws Exception
	 */
	@Override
	public String getLinkModelName(String modelName, String modelId)
			throws Exception {
		// The entity class is chosen by modelName at runtime, and fdName is read by reflection; a
		// missing row logs a warning and gives null.
		Object obj = getBaseDao().getHibernateTemplate().get(modelName,
				modelId);
		if (obj != null)
			return (String) ObjectUtil.getObjPropertyValue(obj, "fdName");
		else
			LoggerFactory.getLogger(SysNumberMainFlowServiceImp.class).warn("modelName:"
					+ modelName + ";modelId:" + modelId + ";未查询到到相应的对象。");
		return null;
	}

	/**
	 * 解析字符串
	 * 
	 * @param fdContentSimpleClob
	 * @return
	 * @throws Exception
	 */
	@Override
	public NumberContentElement[] getElements(String fdContentSimpleClob) throws Exception {
		// Null or empty input yields null rather than an empty array, so callers must check for
		// null.
		if (StringUtil.isNull(fdContentSimpleClob))
			return null;
		String n = "";
		String v = "";
		NumberContentElement[] nce = null;
		// Example: "type@@@const,value@@@AB;type@@@flow,len@@@4" gives two elements, the first
		// with type const and value AB, the second with type flow and len 4.
		String[] elementList = fdContentSimpleClob.split(";");
		if (elementList.length > 0) {
			nce = new NumberContentElement[elementList.length];
			int index = 0;
			for (String element : elementList) {
				nce[index] = new NumberContentElement();
				String[] childEles = element.split(",");
				if (childEles.length > 0) {
					for (String child : childEles) {
						String[] suns = child.split("@@@");
						// Pairs that do not split into exactly two parts are ignored, as are
						// unknown keys; "len@@@" splits to just ["len"] and sets nothing.
						if (suns.length == 2) {
							n = suns[0];
							v = suns[1];
							if ("type".equals(n))
								nce[index].setType(v);
							else if ("value".equals(n))
								nce[index].setValue(v);
							else if ("len".equals(n))
								nce[index].setLen(v);
							else if ("period".equals(n))
								nce[index].setPeriod(v);
							else if ("start".equals(n))
								nce[index].setStart(v);
							else if ("step".equals(n))
								nce[index].setStep(v);
							else if ("id".equals(n))
								nce[index].setId(v);
						}
					}
				}
				// One element is created per semicolon segment, even when no pair in it was
				// recognised, so array positions match segment positions.
				index++;
			}
		}
		return nce;
	}


	/**
	 * 修改虚流水号
	 * @param sysNumberMainFlow
	 * @param number
	 * @throws Exception
	 */
	@Override
	public void updateFlowNo(SysNumberMainFlow sysNumberMainFlow,int number) throws Exception {


		List numberContentList = new ArrayList();
		String numberContent = sysNumberMainFlow.getFdFlowNumberContent();
		// The new number is set even when there is no per-rule content to rewrite.
		sysNumberMainFlow.setFdFlowNum(number);
		if(StringUtil.isNotNull(numberContent)){
			String fdContentSimple = sysNumberMainFlow.getFdContentSimple();
			sysNumberMainFlow.setFdContentSimple(fdContentSimple);
			JSONArray jsonArr = JSONArray.fromObject(numberContent);
			for (int j = 0; j < jsonArr.size(); j++) {
				// An empty JSON object still adds an empty map, so the list keeps one entry per
				// array item.
				Map<String, String> flowVirNumberContentMap = new HashMap<String, String>();
				JSONObject json = (JSONObject)jsonArr.get(j);
				if (!json.isEmpty()) {
					String ruleId = String.valueOf(json.get("id"));
					String startNumber = String.valueOf(json.get("startNumber"));
					flowVirNumberContentMap.put("id", ruleId);
					// Every rule gets the same virtualNumber; only id and startNumber are kept.
					// For [{"id":"r1","startNumber":"1"}] and number 7, the entry becomes id=r1,
					// virtualNumber=7, startNumber=1.
					flowVirNumberContentMap.put("virtualNumber", String.valueOf(number));
					flowVirNumberContentMap.put("startNumber", startNumber);
				}
				numberContentList.add(flowVirNumberContentMap);
			}
			// The content is replaced with the list's toString text.
			sysNumberMainFlow.setFdFlowNumberContent(numberContentList + "");
		}

		// Both changes are saved in one update.
		super.update(sysNumberMainFlow);
	}

	/**
	 * 通过业务id查询出流水号主档作用流程数组
	 * @param mainId
	 * @return
	 * @throws Exception
	 */
	@Override
	public List getSysNumberMainFlows(String mainId) throws Exception {
		return ((ISysNumberMainFlowDao) getBaseDao()).getSysNumberMainFlows(mainId);
	}
}
