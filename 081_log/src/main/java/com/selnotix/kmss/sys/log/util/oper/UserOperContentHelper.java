/*
 * Records add, update, find and delete operations into the operation form returned by
 * UserOperHelper, which holds one list of map nodes per kind. putAdd and putUpdate look for a node
 * with the same fdId and reuse it, so repeated calls for one entity merge into one node. putDelete
 * appends only when no node matches, and putFind always appends. findMainModelOperById searches
 * those lists back in the order add, update, find, delete, and wraps the first hit in the matching
 * operation type. main builds a sample tree and prints the form's content.
 */
package com.selnotix.kmss.sys.log.util.oper;

import com.selnotix.kmss.common.exception.KmssException;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.log.forms.SysLogEmptyUserOperForm;
import com.selnotix.kmss.sys.log.forms.SysLogUserOperForm;
import com.selnotix.kmss.sys.log.thread.SysLogOperThreadLocal;
import com.selnotix.kmss.sys.log.util.ParseObjUtil;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.news.model.SysNewsMain;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.ModelUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;

/**
 * 日志操作聚合类
 */
@SuppressWarnings({ "unchecked", "rawtypes" })
public class UserOperContentHelper {
    

    // 指定特定操作的 可接收的Key
    /**所有类型*/
    public static final String INNER_OPTYPES_ALL = "add;update;find;delete";
    /**指定添加操作*/
    public static final String INNER_OPTYPES_ADD = "add";
    /**指定修改操作*/
    public static final String INNER_OPTYPES_UPDATE = "update";
    /**指定查询操作*/
    public static final String INNER_OPTYPES_FIND = "find";
    /**指定删除操作*/
    public static final String INNER_OPTYPES_DELETE = "delete";

    // 两种操作接收的key
    /**
     * <b>[内部定义key]<b>“字段”类型，包括：仅字段；字段+明细表；字段+机制
     */
    public static final String INNER_KEY_FIELDS = "fields";
    /**
     * <b>[内部定义key]<b>“机制”类型，包括：仅机制；机制+字段；机制+明细表
     */
    public static final String INNER_KEY_MECHS = "mechs";

    /**
     * 批量添加
     *
     * @param modelList
     * @param fieldNames
     */
    
    public static void putAdds(List<? extends IBaseModel> modelList, String... fieldNames)  {
        // Each model becomes its own add node through putAdd. A null list throws when the loop
        // starts.
        for (IBaseModel model : modelList) {
            putAdd(model, fieldNames);
        }
    }

    /**
     * 一般用于主类<br>
     * 后一个<b>String...</b>指定要添加的字段
     *
     * @param model
     * @param fieldNames
     */
    
    public static IUserAddOper putAdd(IBaseModel model, String... fieldNames)  {
        String displayName = ParseObjUtil.getDisplayName(model);
        String fdId = model.getFdId();
        IUserAddOper addOper = putAdd(fdId, displayName, ModelUtil
                .getModelClassName(model));
        // Fields are loaded from the model only when names are given. With none, the node carries
        // just fdId, displayName and modelName.
        if(fieldNames!=null&&fieldNames.length>0){
        	addOper.autoloadFields(model, fieldNames);
        }
        return addOper;
    }

    
    public static IUserAddOper putAdd(String fdId){
        // A null display name makes the lookup in putAdd match on fdId only, leaving any stored
        // display name untouched.
        return putAdd(fdId, null, null);
    }

    
    public static IUserAddOper putAdd(String fdId, String displayName,
            String modelName){
    	UserAddOper userAddOper = new UserAddOper(fdId, displayName,modelName);
    	List topList = UserOperHelper.getOper().getFdOperAdd();
    	Map<String, Object> propertyMap = null;
    	// A non-null display name overwrites the name in a matching node, so the latest caller's
    	// title wins. A null one keeps the old name.
    	if (displayName == null) {
			propertyMap = findMapFromList(fdId,
					topList);
		} else {
			propertyMap = findMapFromList(fdId, displayName,
                    topList);
		}
    	
		 // On a match, the new object switches to the stored node and its sub-maps and drops the
		 // map it just built, so later putSimple calls merge into that node. Otherwise its own map
		 // is appended to the add list.
		 if (propertyMap != null) {
			 userAddOper.setPropertyMap(propertyMap);
			 userAddOper.setFieldMap((Map<String,Object>)propertyMap.get("fields"));
			 userAddOper.setMechsMap((Map<String,Object>)propertyMap.get("mechs"));
         } else {
        	 UserOperHelper.getOper().getFdOperAdd().add(userAddOper.getPropertyMap());
         }
		return userAddOper;
    }

    /**
     * 添加更新项<br>
     * 一般用于主类<br>
     *
     * @param model
     */
    
    public static IUserUpdateOper putUpdate(IBaseModel model)  {
        String displayName = ParseObjUtil.getDisplayName(model);
        String fdId = model.getFdId();
        String modelName = ModelUtil.getModelClassName(model);
        return putUpdate(fdId, displayName, modelName);

    }

    /**
     * 一般用于主类
     *
     * @param form
     */
    
    public static IUserUpdateOper putUpdate(IExtendForm form)  {
        String displayName = ParseObjUtil.getDisplayName(form);
        String fdId = form.getFdId();
        // A form without a model class gives a null model name, which the constructor stores as an
        // empty string.
        String modelName = form.getModelClass() == null ? null : form
                .getModelClass().getName();
        return putUpdate(fdId, displayName, modelName);
    }

    
    public static IUserUpdateOper putUpdate(String fdId){
        return putUpdate(fdId, null, null);
    }

    
    public static IUserUpdateOper putUpdate(String fdId,
            String displayName, String modelName){
    	UserUpdateOper userUpdateOper = new UserUpdateOper(fdId, displayName,modelName);
    	List topList = UserOperHelper.getOper().getFdOperUpdate();
    	Map<String, Object> propertyMap = null;
    	if (displayName == null) {
			propertyMap = findMapFromList(fdId,
					topList);
		} else {
			propertyMap = findMapFromList(fdId, displayName,
                    topList);
		}
    	
		// Same reuse-or-append rule as putAdd, applied to the update list.
		if (propertyMap != null) {
			userUpdateOper.setPropertyMap(propertyMap);
			userUpdateOper.setFieldMap((Map<String, Object>) propertyMap
					.get("fields"));
			userUpdateOper.setMechsMap((Map<String, Object>) propertyMap
					.get("mechs"));
        } else {
        	UserOperHelper.getOper().getFdOperUpdate().add(userUpdateOper.getPropertyMap());
        }
		return userUpdateOper;
    }

    
    public static void putDeletes(List<? extends IBaseModel> modelList){
        for (IBaseModel model : modelList) {
            putDelete(model);
        }
    }

    
    public static IUserDeleteOper putDelete(IBaseModel model)  {
        String displayName = ParseObjUtil.getDisplayName(model);
        String fdId = model.getFdId();
        String modelName = ModelUtil.getModelClassName(model);
        return putDelete(fdId, displayName, modelName);
    }

    /**
     * 添加删除项
     *
     * @param fdId
     * @param displayName
     */
    
    public static IUserDeleteOper putDelete(String fdId, String displayName,
            String modelName){
    	UserDeleteOper userDeleteOper = new UserDeleteOper(fdId, displayName, modelName);
    	 
         List topList = UserOperHelper.getOper().getFdOperDelete();
         // Always uses the display-name variant, so a matching node gets its name replaced, even
         // by null.
         Map<String, Object> propertyMap = findMapFromList(fdId,
                 displayName, topList);
         // Only an unseen fdId appends a node. On a match, the returned object keeps its own
         // freshly built map, and that map is not put into the list.
         if (propertyMap == null) {
        	 UserOperHelper.getOper().getFdOperDelete()
                     .add(userDeleteOper.getPropertyMap());
         }
         return userDeleteOper;
    }

    
    public static void putFinds(Collection modelList)  {
        if (modelList != null) {
            // Elements of any other type are skipped without error.
            for (Object model : modelList) {
                if (model instanceof IBaseModel) {
                    putFind((IBaseModel) model);
                } else if (model instanceof Map) {
                    putFind((Map) model);
                } else if (model instanceof List) {
                    // A nested list is logged as its toString text under the key "list", in a node
                    // of its own.
                    Map<String, String> jsonMap = new HashMap<String, String>();
                    jsonMap.put("list", model.toString());
                    putFind(jsonMap);
                }
            }
        }
    }

    
    public static UserFindOper putFind(Map model){
    	// The node starts with empty fdId, displayName and modelName. putAll then overrides any of
    	// those keys that the given map contains.
    	UserFindOper userFindOper = new UserFindOper(null, null,null);
        userFindOper.getPropertyMap().putAll(model);
        UserOperHelper.getOper().getFdOperFind()
                .add(userFindOper.getPropertyMap());
        return userFindOper;
    }

    
    public static UserFindOper putFind(JSONArray model){
        Map<String, String> jsonMap = new HashMap<String, String>();
        // The array is kept as its JSON text under "jsonarray".
        jsonMap.put("jsonarray", model.toString());
        return putFind(jsonMap);
    }

    
    public static UserFindOper putFind(IBaseModel model)  {
        String displayName = ParseObjUtil.getDisplayName(model);
        String fdId = model.getFdId();
        String modelName = ModelUtil.getModelClassName(model);
        return putFind(fdId, displayName, modelName);
    }

    /**
     * 添加查看项
     *
     * @param fdId
     * @param displayName
     * @param modelName
     */
    
    public static UserFindOper putFind(String fdId, String displayName,
            String modelName){
    	UserFindOper userFindOper = new UserFindOper(fdId, displayName,
 				modelName);
         // 仅记录，查看项不去除重复
        UserOperHelper.getOper().getFdOperFind()
                 .add(userFindOper.getPropertyMap());
         return userFindOper;
    }

    /**
     * 将列表中的元素复制到新的列表中<br>
     *
     * @param currentObj
     * @return
     */
    public static Object cloneValue(Object currentObj) {
        // 更新后的值
        List<Object> sList = new ArrayList<Object>();
        // 如果是list，转化
        if (currentObj instanceof List) {
            // Shallow copy: the elements are shared with the source list. Input that is not a List
            // yields an empty list.
            for (Object bean : ((List<Object>) currentObj)) {
                sList.add(bean);
            }
            return sList;
        }
        return sList;
    }

    /**
     * 检查值是否是合法的
     *
     * @param obj
     * @throws com.selnotix.kmss.common.exception.KmssException
     */
    public static boolean checkPutValida(Object obj)
            throws KmssException {
        // Null, registered simple types, maps and models are accepted at once. Every path either
        // returns true or throws, never false.
        if (obj == null) {
            return true;
        }
        // 简单类型
        if (ParseObjUtil.TYPE_MAPS.containsKey(obj.getClass().getName())) {
            return true;
        }
        if (obj instanceof Map) {
            return true;
        }
        // 复杂类型
        if (obj instanceof IBaseModel) {
            return true;
        }
        // For a list, only the first element is checked, so later elements of other types pass. An
        // empty list is accepted.
        if (obj instanceof List) {
            // 空列表
            if (ArrayUtil.isEmpty((List)obj)) {

            } else {
                // 列表成员
                 Object level = ((List) obj).get(0);
                 // 简单类型
                 if
                 (ParseObjUtil.TYPE_MAPS.containsKey(level.getClass().getName()))
                 {
                 return true;
                 }
                 // 复杂类型
                 if (level instanceof IBaseModel) {
                 return true;
                 }
                 throw new KmssException(new KmssMessage("putSimple类型不正确:["
                 + level.getClass().getName()));
            }
            return true;
        }
        throw new KmssException(new KmssMessage("putSimple类型不正确:"
                + obj.getClass().getName()));

    }

    /**
     * 从List<Map>获取Map
     *
     * @param mapList
     * @param displayName
     * @param fdId
     * @return
     */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> findMapFromList(String fdId,
    		String displayName, 
            List<Map<String, Object>> mapList)  {
        // The match is found by fdId alone. The display name is then written into it, so a null
        // argument clears the stored name.
        Map<String, Object> fieldsMap = findMapFromList(fdId, mapList);
        if(fieldsMap!=null){
        	//将修改后的名字重新赋值
        	fieldsMap.put("displayName", displayName);
        }
        return fieldsMap;
    }

    /**
     * 从List<Map>获取Map
     *
     * @param mapList
     * @param fdId
     * @return
     */
    public static Map<String, Object> findMapFromList(String fdId,
            List<Map<String, Object>> mapList){
        // Linear scan in which the first node with an equal fdId wins, so duplicates later in the
        // list are never returned. A null fdId matches nothing, because nodes without fdId are
        // skipped and equals(null) is false.
        for (Map<String, Object> map : mapList) {
            Object mapFdId = map.get("fdId");
            if (mapFdId != null && mapFdId.equals(fdId)) {
                return map;
            }
        }
        return null;
    }

    public static IUserOper findMainModelOperById(String fdMainModelId) {
        // Searches all four lists, since INNER_OPTYPES_ALL contains each kind's name.
        return findMainModelOperById(fdMainModelId, INNER_OPTYPES_ALL);
    }

    /**
     * 获取主模型的操作对象
     *
     * @param fdMainModelId
     * @param checkArea
     * @return
     */
    public static IUserOper findMainModelOperById(String fdMainModelId,
            String checkArea) {
        // With the empty form nothing is searched, and callers get a blank add operation instead
        // of null.
        if(UserOperHelper.getOper() instanceof SysLogEmptyUserOperForm){
        	return new UserAddOper(null, null,null);
        }
        List topList = null;
        IUserOper oper = null;
        // Example: checkArea "update;delete" skips the add and find lists. An id present in both
        // the add and update lists comes back as an add operation, because add is checked first.
        if (checkArea(checkArea, INNER_OPTYPES_ADD)) {
        	topList = UserOperHelper.getOper()
                    .getFdOperAdd();
            oper = findModelFromList(fdMainModelId, topList);
            if (oper != null) {
            	return new UserAddOper(oper);
            }
        }
        if (checkArea(checkArea, INNER_OPTYPES_UPDATE)) {
        	topList = UserOperHelper.getOper()
                    .getFdOperUpdate();
            oper = findModelFromList(fdMainModelId, topList);
            if (oper != null) {
            	return new UserUpdateOper(oper);
            }
        }
        if (checkArea(checkArea, INNER_OPTYPES_FIND)) {
        	topList = UserOperHelper.getOper()
                    .getFdOperFind();
            oper = findModelFromList(fdMainModelId, topList);
            if (oper != null) {
            	return new UserFindOper(oper);
            }

        }
        if (checkArea(checkArea, INNER_OPTYPES_DELETE)) {
        	topList = UserOperHelper.getOper()
                    .getFdOperDelete();
            oper = findModelFromList(fdMainModelId, topList);
            if (oper != null) {
            	return new UserDeleteOper(oper);
            }
        }
        // 未找到时返回新的空操作对象
        return new UserAddOper(null, null,null);
    }

    private static boolean checkArea(String checkArea, String area)  {
        if (checkArea == null) {
            return false;
        }
        // Plain substring test, so "add;update" matches both "add" and "update". A null checkArea
        // matches nothing.
        if (checkArea.indexOf(area) != -1) {
            return true;
        } else {
            return false;
        }
    }

    private static IUserOper findModelFromList(
            String fdMainModelId, List topList){
        
    	Map<String, Object> propertyMap = findMapFromList(
                fdMainModelId, topList);
        if (propertyMap != null) {
        	// The placeholder map built by the constructor is replaced by the stored node, so the
        	// returned object edits the list entry directly. Empty sub-maps stay unset; on first
        	// access they are recreated and replace the empty ones in the node.
        	IUserOper userOper = new UserOper(fdMainModelId, null);
        	userOper.setPropertyMap(propertyMap);
        	// 放入字段
            Map<String, Object> fields = (Map<String, Object>) propertyMap.get(INNER_KEY_FIELDS);
            if (fields != null&&fields.size()>0) {
            	userOper.setFieldMap(fields);
            }
            Map<String, Object> mechs = (Map<String, Object>) propertyMap.get(INNER_KEY_MECHS);
            // 放入机制
            if (mechs != null&&mechs.size()>0) {
            	userOper.setMechsMap(mechs);
            }
            return userOper;
        }
        return null;
         
    }

    /**
     * 始终返回null
     *
     * @param oper
     * @param <T>
     * @return
     */
    
    public static <T>T findModelFromList(T oper)  {
        return null;    
    }

    public static void putLog(boolean isSave, IUserOper userOper,
            String fieldName, Object oldValue, Object newValue){
        if(userOper==null){
            return;
        }
        // userOper must be an add operation when isSave is true and an update operation otherwise,
        // or the cast throws. Adds log only the new value.
        if (isSave) {
            IUserAddOper addOper = (IUserAddOper) userOper;
            addOper.putSimple(fieldName, newValue);
        } else {
            IUserUpdateOper updateOper = (IUserUpdateOper) userOper;
            updateOper.putSimple(fieldName, oldValue, newValue);
        }
    }

    public static void main(String[] args)  {
        // A fresh SysLogUserOperForm is set before any put call so the lists written below start
        // empty.
        SysLogOperThreadLocal.setOper(new SysLogUserOperForm());
       
        UserOperContentHelper.putAdd("162278a063305fc6e51f5374708adc9c", "新增标题", "Document")
                .putSimple("fdOrder", "0")
                .putSimple("fdName", "名称")
                .putSimple("fdNotifyType", "email;sms;todo");

        // This is the same fdId as the chained call above, so this reuses that add node with the
        // new display name, and the values below overwrite the earlier ones in it.
        IUserAddOper add = UserOperContentHelper.putAdd(
                "162278a063305fc6e51f5374708adc9c", "新增标题", "Document");
        add.putSimple("fdOrder", "5");
        add.putSimple("fdName", "aaaaaaaaa");
        add.putSimple("fdNotifyType", "todo");

        IUserAddOper addModel = add.createOper4Model(
                "162278a063305fc6e51f5374708adc93", "A部门", "fdDepartment");
        addModel.putSimple("fdLeaderId", "user1");
        addModel.putSimple("fdLeaderName", "张三");

        addModel.createOper4Model(
                "162278a063305fc6e51f5374708adc94", "某领导", "fdLeader")
                .putSimple("asd", "aaaaaaaaaaaaaaaaaaaaa");

        // The second request for fdLeader reuses the node created just above, so "asd" and "bbb"
        // end up in one node.
        addModel.createOper4Model(
                "162278a063305fc6e51f5374708adc94", "某领导", "fdLeader")
                .putSimple("bbb", "bbbbbbbbbbbbbbbbbbbbb");
        
        IUserAddDetailOper adddetail = add.createOper4Detail("fdXXDetails");
        adddetail.putAdd(
                "162278a063305fc6e51f5374708adccc", "C部门")
                .putSimple("c", "c1").putSimple("C", "C2");

        adddetail.putAdd(
                "162278a063305fc6e51f5374708adc9b", "A部门")
                .putSimple("fdCol1", "CC").putSimple("fdCol2", "AA");
        List list = new ArrayList();
       SysNewsMain main = null;
        for(int i=0;i<5;i++){
        	 main = new SysNewsMain();
       		 main.setFdId("fdId00000000"+(i+1));
       		 main.setDocSubject("dName0000000"+(i+1));
            list.add(main);
                   }
        
        List listnew = new ArrayList();
   	   SysNewsMain main2 = null;
       for(int i=2;i<6;i++){
       	 main2 = new SysNewsMain();
      		 main2.setFdId("fdId00000000"+(i+1));
      		 main2.setDocSubject("dName0000000"+(i+1));
           listnew.add(main2);
                  }
       
        adddetail.putAdd(
                "162278a063305fc6e51f5374708adc9b", "B部门")
                .putSimple("fdCol1", "fugai").putSimple("fdCol2", "fugai2")
                .putSimple("fdColList", list);
        adddetail.putUpdate("162278a063305fc6e51f5374708adc99", "9部门")
                .putSimple("fdCol1", "旧值", "新值")
                .putSimple("fdCol2", "old", "new")
                .putSimple("fdCol2", list, listnew);

        IUserAddOper mechsOper = add.createOper4Mechs("mechsId00002",
                "whatever", "Tag", "SysTag");
        mechsOper.putSimple("fdTagName", "dsa");
        mechsOper.putSimple("fdTagId", "ttttttttt");
        // 修改
        UserOperContentHelper.putUpdate(
                "162278a063305fc6e51f5374708adc95", "标题修改", "SysElement")
                .putSimple("fdOrder", "0", "1")
                .putSimple("fdName", "名称", "名称2")
                .putSimple("fdNotifyType", "todo", "email;sms;todo");


        IUserUpdateOper update = UserOperContentHelper.putUpdate(
                "162278a063305fc6e51f5374708adc95", "修改标题", "SysElement");
        update.putSimple("fdOrder", "5", "12");
        update.putSimple("fdName", "aaaaaaaaa", "bbbbbbb");
        update.putSimple("fdNotifyType", "todo", "email;sms;todo");

        IUserUpdateOper updateModel = update.createOper4Model(
                "162278a063305fc6e51f5374708adc97", "A部门", "fdDepartment");
        updateModel.putSimple("fdLeaderId", "user1", "user2");
        updateModel.putSimple("fdLeaderName", "张三", "李四");

        // Asks for fdDepartment again, so the same node is returned and this value replaces the
        // earlier fdLeaderId entry in it.
        updateModel = update.createOper4Model(
                "162278a063305fc6e51f5374708adc97", "A部门", "fdDepartment");
        updateModel.putSimple("fdLeaderId", "fugai", "f");

        IUserUpdateDetailOper updateDetail = update.createOper4Detail("fdXXDetails");
        updateDetail.putUpdate("162278a063305fc6e51f5374708adc99", "A部门")
                .putSimple("fdCol1", "CC", "DD")
                .putSimple("fdCol2", "AA", "BB");
        updateDetail.putUpdate("162278a063305fc6e51f5374708adc99", "B部门")
                .putSimple("fdCol1", "FUGAI", "FUGAI2")
                .putSimple("fdCol2", "FUGAI2", "FUGAI3");
        updateDetail.putUpdate("162278a063305fc6e51f5374708adc88", "A部门")
                .putSimple("fdCol1", "CC", "DD")
                .putSimple("fdCol2", "AA", "BB");
        updateDetail.putAdd("162278a063305fc6e51f5374708adc77", "A部门")
                .putSimple("fdCol1", "CC")
                .putSimple("fdCol2", "AA")
                .putSimple("fdCol3", "BB");
        updateDetail.putDelete("162278a063305fc6e51f5374708adddd", "A部门");
        updateDetail.putDelete("162278a063305fc6e51f5374708adddd", "AA部门");
        updateDetail.putDelete("162278a063305fc6e51f5374708addd2", "BB部门");

        IUserUpdateOper updateMechsOper = update
                .createOper4Mechs("mechsId00001", "whatever", "Tag", "SysTag");
        updateMechsOper.putSimple("fdTagName", "asd", "dsa");
        updateMechsOper = update
                .createOper4Mechs("mechsId00022", "whatever2", "Att", "SysAttMain");
        updateMechsOper.putSimple("fdAttName", "asd", "dsa");
        updateMechsOper.putSimple("fdAttNum", "0", "5");

        // 删除
        UserOperContentHelper.putDelete(
                "162278a063305fc6e51f5374708adc9a", "标题1", "SysElement");
        UserOperContentHelper.putDelete(
                "162278a063305fc6e51f5374708adc9b", "标题23", "SysElement");
        UserOperContentHelper.putDelete(
                "162278a063305fc6e51f5374708adc9c", "标题44", "SysElement");


        UserOperContentHelper.putDelete(
                "162278a063305fc6e51f5374708adc9d", "标题23题题", "SysElement");

        // Prints the whole collected content of the form after every kind of operation has been
        // recorded.
        System.out.println(UserOperHelper.getOper().getFdOperContent());
    }


}
