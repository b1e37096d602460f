/*
 * Turns a JSON array of organisation elements, received as text, into a forward-only result set
 * for the organisation import interface. The constructor parses the text once. Callers loop on
 * next(), which compares the shared index with the array size, and then call
 * getElementBaseAttribute or getElement; each reads the element at index and advances it.
 * getElement maps the element's type string to a number through the parallel omsTypes and orgTypes
 * arrays and fills the matching DefaultOrg object. It collects the field names it covers in a list
 * that is handed over with setRequiredOms. Shared private helpers fill the base fields, the view
 * range and the hide range.
 */
package com.selnotix.kmss.third.ekp.java.oms.in;

import com.selnotix.kmss.sys.oms.in.interfaces.DefaultOrgDept;
import com.selnotix.kmss.sys.oms.in.interfaces.DefaultOrgElement;
import com.selnotix.kmss.sys.oms.in.interfaces.DefaultOrgGroup;
import com.selnotix.kmss.sys.oms.in.interfaces.DefaultOrgOrg;
import com.selnotix.kmss.sys.oms.in.interfaces.DefaultOrgPerson;
import com.selnotix.kmss.sys.oms.in.interfaces.DefaultOrgPost;
import com.selnotix.kmss.sys.oms.in.interfaces.HideRange;
import com.selnotix.kmss.sys.oms.in.interfaces.IOMSElementBaseAttribute;
import com.selnotix.kmss.sys.oms.in.interfaces.IOMSResultSet;
import com.selnotix.kmss.sys.oms.in.interfaces.IOrgElement;
import com.selnotix.kmss.sys.oms.in.interfaces.ViewRange;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.BooleanUtils;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

/**
 * EKP Java版组织拉取数据结果集
 * 
 */
public class EkpResultSet implements IOMSResultSet {

	/** 组织对象 */
	protected JSONArray elmentJsonArray = null;

	/** 当前读取的下标 */
	protected int index = 0;

	/**
	 * A null or empty string leaves elmentJsonArray null, so next() returns false at once and
	 * neither reader touches the array; any other text must parse to a JSON array for the cast to
	 * hold.
	 */
	public EkpResultSet(String stringJsonArray) {
		if (StringUtil.isNotNull(stringJsonArray)) {
			elmentJsonArray = (JSONArray) JSONValue.parse(stringJsonArray);
		}
	}

	/**
	 * Nothing needs opening, because the constructor already holds all data in memory; close is
	 * likewise a no-op.
	 */
	@Override
	public void open() throws Exception {
		// 无需处理
	}

	/**
	 * Reads only id, name and type of the element at index, using id as both element id and UUID.
	 * Call next() first: with an array present, get(index) past the end throws. With no array it
	 * returns an empty attribute object and leaves index unchanged.
	 */
	@Override
	public IOMSElementBaseAttribute getElementBaseAttribute() throws Exception {
		EkpElementBaseAttribute baseAtti = new EkpElementBaseAttribute();
		if (elmentJsonArray != null) {
			JSONObject jsonObject = (JSONObject) elmentJsonArray.get(index);
			baseAtti.setElementId((String) jsonObject.get("id"));
			baseAtti.setElementName((String) jsonObject.get("name"));
			String type = (String) jsonObject.get("type");
			baseAtti.setElementType(getElementType(type));
        	baseAtti.setElementUUID((String) jsonObject.get("id"));
        	// Advancing here means this method and getElement share one cursor; calling both for
        	// the same row makes the second one read the following element.
        	index ++;
		} 
		return baseAtti;
	}

	/**
	 * Builds the full typed element for the current row and advances the cursor; an element whose
	 * type is not one of the five known names yields null, yet index still moves past it.
	 */
	@Override
	public IOrgElement getElement() throws Exception {
		if (elmentJsonArray != null) {
			JSONObject jsonObject = (JSONObject) elmentJsonArray.get(index);
			index ++ ;
			return (IOrgElement) getElement(jsonObject);
		}
		return null;
	}

	@Override
	public boolean next() throws Exception {
		// Only reports whether an unread element remains and never moves index, so each true must
		// be followed by one reader call for a loop to make progress.
		if(elmentJsonArray == null){
			return false;
		} else if(elmentJsonArray.size() > index){
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void close() throws Exception {
		// 无需处理
	}
	
	//组织架构类型
    private String[] omsTypes = {"org","dept","group","post","person"};
    
    //类型值
    private int[] orgTypes = {1, 2, 16, 4, 8};

	/**
	 * 获取传过来的组织对象的类型
	 */
	public int getElementType(String sign) {
        // Looks up sign case-insensitively in omsTypes and returns the orgTypes value at the same
        // position, so both arrays must stay aligned: "Dept" gives 2, "group" gives 16, "person"
        // gives 8. A null or unknown sign matches nothing and returns 0, which getElement treats
        // as no element.
        int orgType = 0;
        
        for(int i=0;i<omsTypes.length;i++){
            if(omsTypes[i].equalsIgnoreCase(sign)){
                orgType = orgTypes[i];
                break;
            }
        }
        return orgType;
    }
	
	/**
	 * Standalone check of how a sample person record's langProps object copies into a HashMap: it
	 * prints each key whose value is JSON null, then the whole map, then the runtime class of the
	 * parsed langProps value. None of the result-set methods call it.
	 */
	public static void main(String[] args) {
		String s = "{\"id\":\"157fa6b08e765dff8ac2b0347ae979dd\",\"sex\""
				+ ":\"M\",\"name\":\"测试用户\",\"parent\":\"157fa6912507800e8599"
				+ "4ec44f496bbc\",\"langProps\":{\"fdNameHK\":null,\"fdNameCN\":null,\"fdNameUS\":null,\"fdName\":\"测试用户\"},\"hierarchyId\":\"x15774950da3"
				+ "5e3205d3e0974e2fbd7e5x157fa6912507800e85994ec44f496bbcx157fa6b08e765dff8ac2b0347ae979ddx\",\"type\":\"person\",\"lunid\":\"157fa6b08e765d"
				+ "ff8ac2b0347ae979dd\",\"password\":\"<password-hash>\",\"alterTime\":\"2017-03-08 09:33:17.000\",\"isAvailable\":true,\""
				+ "loginName\":\"testuser\"}";
		JSONObject o = (JSONObject) JSONValue.parse(s);
		JSONObject jo = (JSONObject) o.get("langProps");
		Map map = new HashMap();
		for(Object key : jo.keySet()) {
			map.put(key, jo.get(key));
		}
		for (String key : (Set<String>)map.keySet()) {
			if(map.get(key) == null)
			System.out.println(key);
		}
		System.out.println(map);
		
		System.out.println(o.get("langProps").getClass());

	}
	/**
	 * 查看范围
	 * @param jsonObject
	 * @param elem
	 */
	private void setRange(JSONObject jsonObject, DefaultOrgOrg elem) {
		// A ViewRange is built and set only when the element has a range object; otherwise the
		// element's view range is left untouched. fdIsOpenLimit defaults to false and is otherwise
		// true only for text equal to true ignoring case; fdViewType defaults to 1 and otherwise
		// must be integer text, e.g. "3" gives 3 while "x" throws NumberFormatException.
		Object obj = jsonObject.get("range");
		if (obj != null) {
            ViewRange viewRange = new ViewRange();
            JSONObject rangeObj = (JSONObject) obj;
            Object fdIsOpenLimit = rangeObj.get("fdIsOpenLimit");
            if (fdIsOpenLimit == null) {
                viewRange.setFdIsOpenLimit(false);
            } else {
                viewRange.setFdIsOpenLimit(Boolean.parseBoolean(fdIsOpenLimit.toString()));
            }
            Object fdViewType = rangeObj.get("fdViewType");
            if (fdViewType == null) {
                viewRange.setFdViewType(1);
            } else {
                viewRange.setFdViewType(Integer.parseInt(fdViewType.toString()));
            }
            Object fdViewSubType = rangeObj.get("fdViewSubType");
            if (fdViewSubType != null) {
                viewRange.setFdViewSubType(fdViewSubType.toString());
            }
            Object fdOthersObj = rangeObj.get("fdOthers");
            if (fdOthersObj != null) {
                // fdOthers must be a JSON array of strings; toArray with a String[] argument
                // copies it into a typed array, e.g. ["a","b"] becomes {"a","b"}.
                String[] fdOthers = (String []) ((JSONArray) fdOthersObj).toArray(new String[0]);
                viewRange.setFdOther(fdOthers);
            }
            elem.setViewRange(viewRange);
        }
	}

	/**
	 * Same reading and defaults as the organisation overload, plus fdInviteUrl, which is copied as
	 * text when present.
	 */
	private void setRange(JSONObject jsonObject, DefaultOrgDept elem) {
		Object obj = jsonObject.get("range");
		if (obj != null) {
            ViewRange viewRange = new ViewRange();
            JSONObject rangeObj = (JSONObject) obj;
            Object fdIsOpenLimit = rangeObj.get("fdIsOpenLimit");
            if (fdIsOpenLimit == null) {
                viewRange.setFdIsOpenLimit(false);
            } else {
                viewRange.setFdIsOpenLimit(Boolean.parseBoolean(fdIsOpenLimit.toString()));
            }
            Object fdViewType = rangeObj.get("fdViewType");
            if (fdViewType == null) {
                viewRange.setFdViewType(1);
            } else {
                viewRange.setFdViewType(Integer.parseInt(fdViewType.toString()));
            }
            Object fdViewSubType = rangeObj.get("fdViewSubType");
            if (fdViewSubType != null) {
                viewRange.setFdViewSubType(fdViewSubType.toString());
            }
            Object fdInviteUrl = rangeObj.get("fdInviteUrl");
            if (fdInviteUrl != null) {
                viewRange.setFdInviteUrl(fdInviteUrl.toString());
            }
            Object fdOthersObj = rangeObj.get("fdOthers");
            if (fdOthersObj != null) {
                String[] fdOthers = (String []) ((JSONArray) fdOthersObj).toArray(new String[0]);
                viewRange.setFdOther(fdOthers);
            }
            elem.setViewRange(viewRange);
        }
	}
	
	/**
	 * 隐藏范围
	 * @param jsonObject
	 * @param elem
	 */
	private void setHideRange(JSONObject jsonObject, DefaultOrgElement elem) {
		// Builds a HideRange the same way as setRange, with the same defaults of false and 1, but
		// reads no fdViewSubType or fdInviteUrl; it accepts any DefaultOrgElement, though only the
		// org and dept branches call it.
		Object obj = jsonObject.get("hideRange");
		if (obj != null) {
			HideRange hideRange = new HideRange();
			JSONObject rangeObj = (JSONObject) obj;
            Object fdIsOpenLimit = rangeObj.get("fdIsOpenLimit");
            if (fdIsOpenLimit == null) {
            	hideRange.setFdIsOpenLimit(false);
            } else {
            	hideRange.setFdIsOpenLimit(Boolean.parseBoolean(fdIsOpenLimit.toString()));
            }
            Object fdViewType = rangeObj.get("fdViewType");
            if (fdViewType == null) {
            	hideRange.setFdViewType(1);
            } else {
            	hideRange.setFdViewType(Integer.parseInt(fdViewType.toString()));
            }
            Object fdOthersObj = rangeObj.get("fdOthers");
            if (fdOthersObj != null) {
                String[] fdOthers = (String []) ((JSONArray) fdOthersObj).toArray(new String[0]);
                hideRange.setFdOther(fdOthers);
            }
            elem.setHideRange(hideRange);
		}
	}
	
	/**
	 * 构造成所有类型的通用类
	 * 
	 * @param jsonObject
	 */
	private IOrgElement getElement(JSONObject jsonObject) {
		// The branch is chosen by comparing with orgTypes by position: index 0 org, 1 dept, 2
		// group, 3 post, 4 person. Within these branches each field name is added to required
		// whether or not the JSON holds a value, so an absent field is still listed.
		int orgType = getElementType((String)jsonObject.get("type"));
		List required = new ArrayList();
		if(orgTypes[0] == orgType){
			DefaultOrgOrg orgElement = new DefaultOrgOrg();
			setElementBase(orgElement, jsonObject, required);
			String fieldName = "parent";
			Object tmpJsonObj = jsonObject.get(fieldName);
			if(tmpJsonObj != null)
				orgElement.setParent((String) tmpJsonObj);
			required.add(fieldName);
			fieldName = "thisLeader";
			tmpJsonObj = jsonObject.get(fieldName);
			if(tmpJsonObj != null)
				orgElement.setThisLeader((String) tmpJsonObj);
			required.add(fieldName);
			fieldName = "superLeader";
			tmpJsonObj = jsonObject.get(fieldName);
			if(tmpJsonObj != null)
				orgElement.setSuperLeader((String) tmpJsonObj);
			required.add(fieldName);
			fieldName = "docCreator";
			tmpJsonObj = jsonObject.get(fieldName);
			if(tmpJsonObj != null)
				orgElement.setCreator((String) tmpJsonObj);
			required.add(fieldName);
			fieldName = "admins";
			tmpJsonObj = jsonObject.get(fieldName);
			if(tmpJsonObj != null) {
				String[] admins = (String[])((JSONArray) tmpJsonObj).toArray(new String[0]);
				orgElement.setAuthElementAdmins(admins);
			} else {
				// A missing admins list becomes a one-element array holding an empty string rather
				// than staying unset.
				orgElement.setAuthElementAdmins(new String[] {""});
			}
			required.add(fieldName);
			fieldName = "orgEmail";
			tmpJsonObj = jsonObject.get(fieldName);
			if(tmpJsonObj != null)
				orgElement.setOrgEmail((String) tmpJsonObj);
			required.add(fieldName);
			// range and hideRange are listed as required even when the element has neither object,
			// in which case the helpers set nothing.
			setRange(jsonObject, orgElement);
			required.add("range");
			setHideRange(jsonObject, orgElement);
			required.add("hideRange");
			orgElement.setRequiredOms(required);
			return orgElement;
		} else if(orgTypes[1] == orgType){
			DefaultOrgDept orgElement = new DefaultOrgDept();
			setElementBase(orgElement, jsonObject, required);
			String fieldName = "parent";
			Object tmpJsonObj = jsonObject.get(fieldName);
			if(tmpJsonObj != null)
				orgElement.setParent((String) tmpJsonObj);
			required.add(fieldName);
			fieldName = "thisLeader";
			tmpJsonObj = jsonObject.get(fieldName);
			if(tmpJsonObj != null)
				orgElement.setThisLeader((String) tmpJsonObj);
			required.add(fieldName);
			fieldName = "superLeader";
			tmpJsonObj = jsonObject.get(fieldName);
			if(tmpJsonObj != null)
				orgElement.setSuperLeader((String) tmpJsonObj);
			required.add(fieldName);
			fieldName = "docCreator";
			tmpJsonObj = jsonObject.get(fieldName);
			if(tmpJsonObj != null)
				orgElement.setCreator((String) tmpJsonObj);
			required.add(fieldName);
			fieldName = "admins";
			tmpJsonObj = jsonObject.get(fieldName);
			if(tmpJsonObj != null) {
				String[] admins = (String[])((JSONArray) tmpJsonObj).toArray(new String[0]);
				orgElement.setAuthElementAdmins(admins);
			} else {
				// Same empty-string fallback for a department without admins.
				orgElement.setAuthElementAdmins(new String[] {""});
			}
			required.add(fieldName);
			fieldName = "orgEmail";
			tmpJsonObj = jsonObject.get(fieldName);
			if(tmpJsonObj != null)
				orgElement.setOrgEmail((String) tmpJsonObj);
			required.add(fieldName);
            setRange(jsonObject, orgElement);
			required.add("range");
			setHideRange(jsonObject, orgElement);
			required.add("hideRange");
			orgElement.setRequiredOms(required);
			return orgElement;
		} else if(orgTypes[2] == orgType){
			DefaultOrgGroup orgElement = new DefaultOrgGroup();
			setElementBase(orgElement, jsonObject, required);
			// Groups carry only members and orgEmail beyond the base fields; members must be a
			// JSON array of strings.
			String fieldName = "members";
			Object tmpJsonObj = jsonObject.get(fieldName);
			if(tmpJsonObj != null)
				orgElement.setMembers((String[]) ((JSONArray) tmpJsonObj).toArray(new String[0]));
			required.add(fieldName);
			fieldName = "orgEmail";
			tmpJsonObj = jsonObject.get(fieldName);
			if(tmpJsonObj != null)
				orgElement.setOrgEmail((String) tmpJsonObj);
			required.add(fieldName);
			orgElement.setRequiredOms(required);
			return orgElement;
		} else if(orgTypes[3] == orgType){
			// Posts keep parent, thisLeader and the persons id array, and get no view or hide
			// range.
			DefaultOrgPost orgElement = new DefaultOrgPost();
			setElementBase(orgElement, jsonObject, required);
			String fieldName = "parent";
			Object tmpJsonObj = jsonObject.get(fieldName);
			if(tmpJsonObj != null)
				orgElement.setParent((String) tmpJsonObj);
			required.add(fieldName);
			fieldName = "thisLeader";
			tmpJsonObj = jsonObject.get(fieldName);
			if(tmpJsonObj != null)
				orgElement.setThisLeader((String) tmpJsonObj);
			required.add(fieldName);
			fieldName = "persons";
			tmpJsonObj = jsonObject.get(fieldName);
			if(tmpJsonObj != null)
				orgElement.setPersons((String[]) ((JSONArray) tmpJsonObj).toArray(new String[0]));
			required.add(fieldName);
			orgElement.setRequiredOms(required);
			return orgElement;
		} else if(orgTypes[4] == orgType){
			DefaultOrgPerson orgElement = new DefaultOrgPerson();
			setElementBase(orgElement, jsonObject, required);
			String fieldName = "parent";
			Object tmpJsonObj = jsonObject.get(fieldName);
			if(tmpJsonObj != null)
				orgElement.setParent((String) tmpJsonObj);
			required.add(fieldName);
			fieldName = "loginName";
			tmpJsonObj = jsonObject.get(fieldName);
			if(tmpJsonObj != null)
				orgElement.setLoginName((String) tmpJsonObj);
			required.add(fieldName);
			fieldName = "password";
			tmpJsonObj = jsonObject.get(fieldName);
			if(tmpJsonObj != null)
				orgElement.setPassword((String) tmpJsonObj);
			required.add(fieldName);
			fieldName = "email";
			tmpJsonObj = jsonObject.get(fieldName);
			if(tmpJsonObj != null)
				orgElement.setEmail((String) tmpJsonObj);
			required.add(fieldName);
			fieldName = "mobileNo";
			tmpJsonObj = jsonObject.get(fieldName);
			if(tmpJsonObj != null)
				orgElement.setMobileNo((String) tmpJsonObj);
			required.add(fieldName);
			fieldName = "attendanceCardNumber";
			tmpJsonObj = jsonObject.get(fieldName);
			if(tmpJsonObj != null)
				orgElement.setAttendanceCardNumber((String) tmpJsonObj);
			required.add(fieldName);
			fieldName = "workPhone";
			tmpJsonObj = jsonObject.get(fieldName);
			if(tmpJsonObj != null)
				orgElement.setWorkPhone((String) tmpJsonObj);
			required.add(fieldName);
			fieldName = "rtx";
			tmpJsonObj = jsonObject.get(fieldName);
			if(tmpJsonObj != null)
				orgElement.setRtx((String) tmpJsonObj);
			required.add(fieldName);
			fieldName = "sex";
			tmpJsonObj = jsonObject.get(fieldName);
			if(tmpJsonObj != null) {
				String sex = (String) tmpJsonObj;
				// Normalises sex to F or M: "F", "f" or "女" give F, and any other text, such as
				// "M" or "x", gives M; a missing field leaves sex unset but still listed.
				orgElement.setSex(("F".equalsIgnoreCase(sex) || "女".equalsIgnoreCase(sex)) ? "F" : "M");
			}
			required.add(fieldName);
			fieldName = "posts";
			tmpJsonObj = jsonObject.get(fieldName);
			if(tmpJsonObj != null)
				orgElement.setPosts((String[]) ((JSONArray) tmpJsonObj).toArray(new String[0]));
			required.add(fieldName);
			fieldName = "shortNo";
			tmpJsonObj = jsonObject.get(fieldName);
			if(tmpJsonObj != null)
				orgElement.setShortNo((String) tmpJsonObj);
			required.add(fieldName);
			fieldName = "docCreator";
			tmpJsonObj = jsonObject.get(fieldName);
			if(tmpJsonObj != null)
				orgElement.setCreator((String) tmpJsonObj);
			required.add(fieldName);
			fieldName = "nickName";
			tmpJsonObj = jsonObject.get(fieldName);
			if(tmpJsonObj != null)
				orgElement.setNickName((String) tmpJsonObj);
			required.add(fieldName);
			fieldName = "scard";
			tmpJsonObj = jsonObject.get(fieldName);
			if(tmpJsonObj != null)
				orgElement.setScard((String) tmpJsonObj);
			required.add(fieldName);
			fieldName = "wechat";
			tmpJsonObj = jsonObject.get(fieldName);
			if(tmpJsonObj != null)
				orgElement.setWechat((String) tmpJsonObj);
			required.add(fieldName);
			fieldName = "isActivated";
			tmpJsonObj = jsonObject.get(fieldName);
			// isActivated, canLogin and isBusiness are cast straight to Boolean, so they must
			// arrive as JSON booleans, not as strings.
			if(tmpJsonObj != null)
				orgElement.setActivated((Boolean) tmpJsonObj);
			required.add(fieldName);
			fieldName = "canLogin";
			tmpJsonObj = jsonObject.get(fieldName);
			if(tmpJsonObj != null)
				orgElement.setCanLogin((Boolean) tmpJsonObj);
			required.add(fieldName);
			fieldName = "loginNameLower";
			tmpJsonObj = jsonObject.get(fieldName);
			if(tmpJsonObj != null)
				orgElement.setLoginNameLower((String) tmpJsonObj);
			required.add(fieldName);
			fieldName = "isBusiness";
			tmpJsonObj = jsonObject.get(fieldName);
			// isBusiness was already set by setElementBase; here it is set again and, unlike
			// there, also added to required.
			if(tmpJsonObj != null)
				orgElement.setIsBusiness((Boolean) tmpJsonObj);
			required.add(fieldName);
			orgElement.setRequiredOms(required);
			return orgElement;
		}
		// Reached for type 0, that is any type string outside the five names, including a missing
		// type.
		return null;
	}

	// 设置基础属性，并记录增量更新时必须要传值的属性
	private void setElementBase(DefaultOrgElement org, JSONObject jsonObject, List required) {
		// id fills both id and importInfo; importInfo is listed only when id is present, while id
		// itself is listed either way.
		String fieldName = "id";
		Object jsonObj = jsonObject.get(fieldName);
		if(jsonObj != null) {
			org.setId((String) jsonObj);
			org.setImportInfo((String) jsonObj);
			required.add("importInfo");
		}		
		required.add(fieldName);
		fieldName = "name";
		jsonObj = jsonObject.get(fieldName);
		if(jsonObj != null)
			org.setName((String) jsonObj);
		required.add(fieldName);
		fieldName = "keyword";
		jsonObj = jsonObject.get(fieldName);
		if(jsonObj != null)
			org.setKeyword((String) jsonObj);
		required.add(fieldName);
		fieldName = "no";
		jsonObj = jsonObject.get(fieldName);
		if(jsonObj != null)
			org.setNo((String) jsonObj);
		required.add(fieldName);
		fieldName = "order";
		jsonObj = jsonObject.get(fieldName);
		// order must arrive as numeric text: "10" gives 10; a JSON number fails the String cast,
		// and non-numeric text throws NumberFormatException.
		if(jsonObj != null)
			org.setOrder(Integer.valueOf((String) jsonObj));
		required.add(fieldName);
		fieldName = "isAvailable";
		jsonObj = jsonObject.get(fieldName);
		if(jsonObj != null)
			org.setIsAvailable((Boolean) jsonObj);
		required.add(fieldName);
		fieldName = "memo";
		jsonObj = jsonObject.get(fieldName);
		if(jsonObj != null)
			org.setMemo((String) jsonObj);
		required.add(fieldName);
		fieldName = "alterTime";
		jsonObj = jsonObject.get(fieldName);
		// alterTime text is parsed into a Date by timeConvert using the configured time pattern.
		if(jsonObj != null)
			org.setAlterTime(timeConvert((String) jsonObj));
		required.add(fieldName);
		fieldName = "langProps";
		// langProps and customProps are listed only when their key exists, even if its value is
		// JSON null; a null value is listed but sets no map. Entries are copied into a new
		// HashMap, so keys whose values are null are kept.
		if(jsonObject.containsKey(fieldName)) {
			JSONObject o = (JSONObject) jsonObject.get(fieldName);
			if(o != null) {
				Map map = new HashMap();
				for(Object key : o.keySet()) {
					map.put(key, o.get(key));
				}
				org.setDynamicMap(map);
			}
			required.add(fieldName);
		}
		fieldName = "customProps";
		if(jsonObject.containsKey(fieldName)) {
			JSONObject o = (JSONObject) jsonObject.get(fieldName);
			if(o != null) {
				Map map = new HashMap();
				for(Object key : o.keySet()) {
					map.put(key, o.get(key));
				}
				org.setCustomMap(map);
			}
			required.add(fieldName);
		}
		// isBusiness and isExternal are set when present but never added to required by this
		// helper.
		fieldName = "isBusiness";
		jsonObj = jsonObject.get(fieldName);
		if(jsonObj != null)
			org.setIsBusiness((Boolean) jsonObj);
		fieldName = "isExternal";
		jsonObj = jsonObject.get(fieldName);
		// isExternal accepts a JSON boolean or text; text goes through BooleanUtils.toBoolean, so
		// "true" or "yes" give true and other text such as "1" gives false.
		if(jsonObj != null)
			org.setExternal(jsonObj instanceof Boolean ? (Boolean) jsonObj : BooleanUtils.toBoolean(jsonObj.toString()));
	}
	
	/**
	 * The pattern comes from the date.format.time.msel resource key, so the incoming alterTime
	 * text must match that configured format.
	 */
	private Date timeConvert(String beginTime){
		return DateUtil.convertStringToDate(beginTime, ResourceUtil.getString("date.format.time.msel"));
	}


}
