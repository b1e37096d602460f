/*
 * Holds one logged entity as a nested map in the shape shown in the class comment, so the whole
 * log tree can later be written out from plain maps. The property map is the entity's node. The
 * field and mechanism maps are created on first access and inserted into that node under "fields"
 * and "mechs". Child operations built by createOper4Model, createOper4Mechs and createOper4Detail
 * either reuse an existing node under the same key or register their own node there. Because
 * children write into maps the parent also holds, values added through a child appear in the
 * parent's tree without a merge step.
 */
package com.selnotix.kmss.sys.log.util.oper;

import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.sys.log.util.ParseObjUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 基本操作<br>
 * <code>{fdId:"",displayName:"",modelName:"",fields:{fieldname:{...},...},mechs:{mechsName:{...},...}}</code>
 */
class UserOper implements IUserOper {

    @Override
    public String getFdId() {
		return fdId;
	}

	@Override
	public void setFdId(String fdId) {
		this.fdId = fdId;
		// Keeps the map's fdId in step with the field, but only once the map has entries. During
		// construction the map is still null here, so the constructor puts fdId into the new map
		// itself.
		if(this.propertyMap!=null&&this.propertyMap.size()>0){
			this.propertyMap.put("fdId", fdId);
		}
	}

	private String fdId;

	@Override
	public Map<String, Object> getPropertyMap() {
		return propertyMap;
	}

	@Override
	public void setPropertyMap(Map<String, Object> propertyMap) {
		this.propertyMap = propertyMap;
	}

	@Override
	public String getModelName() {
		// The model name is read from the map, not kept in a field, so replacing the map through
		// setPropertyMap or a reused child node changes the result.
		if (this.propertyMap != null) {
			return (String) this.propertyMap.get("modelName");
		}
		return null;
	}

	private Map<String, Object> propertyMap;

	@Override
	public Map<String, Object> getFieldMap() {
		// Created on first access and linked into the node under "fields", so an unused field map
		// never appears in the output. The property map must already be set.
		if (this.fieldMap == null) {
			this.fieldMap = new HashMap<String, Object>();
			this.propertyMap.put("fields", this.fieldMap);
		}
		return this.fieldMap;
	}

	@Override
	public void setFieldMap(Map<String, Object> fieldMap) {
		this.fieldMap = fieldMap;
	}

	private Map<String, Object> fieldMap;

	@Override
	public Map<String, Object> getMechsMap() {
		// Same lazy creation as the field map, linked under "mechs".
		if (this.mechsMap == null) {
			this.mechsMap = new HashMap<String, Object>();
			this.propertyMap.put("mechs", this.mechsMap);
		}
		return mechsMap;
	}

	@Override
	public void setMechsMap(Map<String, Object> mechsMap) {
		this.mechsMap = mechsMap;
	}

	private Map<String,Object> mechsMap;
    @Override
	public boolean isFieldMapNull() {
		// An empty map counts as missing, so the copy constructor leaves it unset rather than
		// calling the getter, which would create a new map.
		if (this.fieldMap == null || this.fieldMap.size() <= 0) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean isMechsMapNull() {
		if (this.mechsMap == null || this.mechsMap.size() <= 0) {
			return true;
		} else {
			return false;
		}
	}
	
	protected UserOper(String fdId, String displayName) {
        this(fdId, displayName, null);
    }

    /**
     * @param fdId
     * @param displayName
     * @param applyToModelName
     */
    protected UserOper(String fdId, String displayName, String applyToModelName) {
        // Nulls become empty strings, so every node carries all three keys. For example, a null
        // model name is stored as "", and getModelName then returns "" rather than null.
        if (fdId == null) {
            fdId = "";
        }
        if (displayName == null) {
            displayName = "";
        }
        if (applyToModelName == null) {
            applyToModelName = "";
        }
        String key = fdId;
        setFdId(key);
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("fdId", fdId);
        map.put("displayName", displayName);
        map.put("modelName", applyToModelName);
        setPropertyMap(map);
    }

    /**
     * 将oper对象转化为UserOper类型
     *
     * @param oper
     */
    public UserOper(IUserOper oper) {
        // Adopts the other operation's maps by reference, so edits through the new object land in
        // the same log tree.
        setFdId(oper.getFdId());
        setPropertyMap(oper.getPropertyMap());
        if(!oper.isFieldMapNull()){
        	setFieldMap(oper.getFieldMap());
        }
        if(!oper.isMechsMapNull()){
        	setMechsMap(oper.getMechsMap());
        }
    }

    /**
     * 根据class构建Oper
     *
     * @param fdId
     * @param displayName
     * @param fieldName
     * @param className
     * @return
     */
    protected IUserOper createOper4Model(String fdId, String displayName,
            String fieldName, String className) {
        UserOper oper = new UserOper(fdId, displayName, className);
        // When the field is excluded from logging, the child is returned detached. Its values stay
        // in its own map and never reach the parent.
        if (!ParseObjUtil.isCanLog(fieldName, null, null))
        {
            return oper;
        }
        // An existing Map node under the field name is reused, so two calls for the same field (as
        // with fdLeader in main) write into one node. Otherwise the new node is registered under
        // the field name.
        if (this.getFieldMap().containsKey(fieldName)&&this.getFieldMap().get(fieldName) instanceof Map) {
        	Map<String,Object> fieldObj = (Map<String, Object>) this.getFieldMap().get(fieldName);
            oper
                    .setPropertyMap(fieldObj);
            oper.setFieldMap((Map<String, Object>) fieldObj.get(
                    UserOperContentHelper.INNER_KEY_FIELDS));
            oper.setMechsMap((Map<String, Object>) fieldObj.get("mechs"));
        } else {
            this.getFieldMap().put(fieldName,
                    oper.getPropertyMap());
        }
        return oper;
    }

    @Override
    public IUserOper createOper4Model(String fdId, String displayName,
            String fieldName) {
        return createOper4Model(fdId, displayName,
                fieldName, getFieldType(fieldName));
    }

    @Override
    public IUserOper createOper4Model(IExtendForm form, String fieldName) {
        String displayName = ParseObjUtil.getDisplayName(form);
        String className = ParseObjUtil.getClassName(form);
        return createOper4Model(form.getFdId(), displayName,
                fieldName, className);
    }

    /**
     * 获取模型包含的机制
     *
     * @param mechsName
     * @param mechModelName
     * @return
     */
    @Override
    public IUserOper createOper4Mechs(String fdId, String displayName,
            String mechsName, String mechModelName) {
        UserOper oper = new UserOper(fdId, displayName,
                mechModelName);
        // Same reuse-or-register rule as createOper4Model, keyed by mechanism name in the "mechs"
        // map but without the logging check.
        if (this.getMechsMap().containsKey(mechsName) && this.getMechsMap().get(mechsName) instanceof Map) {
        	Map<String,Object> mechsObj = (Map<String, Object>) this.getMechsMap().get(mechsName);
            oper
                    .setPropertyMap(mechsObj);
            oper.setFieldMap((Map<String, Object>) mechsObj.get(
                    UserOperContentHelper.INNER_KEY_FIELDS));
            oper.setMechsMap((Map<String, Object>) mechsObj.get("mechs"));
        } else {
            this.getMechsMap().put(mechsName,
                    oper.getPropertyMap());
        }
        return oper;
    }

    /**
     * 获取明细表
     *
     * @param fieldName
     * @param className
     * @return
     */
    @Override
    public IUserDetailOper createOper4Detail(String fieldName, String className){
        UserDetailOper detail = new UserDetailOper(className);
        if (!ParseObjUtil.isCanLog(fieldName, null, null))
        {
            return detail;
        }
        // An existing entry is handed to the detail so new rows join the old ones. The detail's
        // list is then stored back under the field name, so the parent always holds that list.
        if (this.getFieldMap().get(fieldName) != null) {
        	Map<String,Object> map = (Map<String, Object>) this.getFieldMap().get(fieldName);
            detail.setDetailList(map);
        }
        this.getFieldMap().put(fieldName,
                detail.getDetailList());
        return detail;
    }

    @Override
    public IUserDetailOper createOper4Detail(String fieldName) {
        return createOper4Detail(fieldName, getFieldType(fieldName));
    }

    /**
     * 获取字段类型
     *
     * @param fieldName
     * @return
     */
    private String getFieldType(String fieldName)  {
        String fieldType = null;
        // With no model name the type stays null; otherwise it comes from the dictionary lookup
        // for this model and field.
        if (this.getModelName() != null) {
            fieldType = ParseObjUtil.getFieldTypeViaDict(this.getModelName(), fieldName);
        }
        return fieldType;
    }
}
