/*
 * Serves in-system main data in three ways: it stamps the editor and edit time on update, it
 * describes a data dictionary model as JSON fields for mapping, and it produces and checks signed,
 * expiring access to attachments. buildDictProperty runs each dictionary property through
 * isOptionProperty and then serviceFilterProperty, which uses listPropertyFilter when the request
 * marks a list context. The kept entries are then sorted by display text. genSignature and
 * validateSignature build the same "expires:fdId" string and pass it to SignUtil.getHMAC with the
 * attachment's model id. A signature made by one is therefore accepted by the other while it has
 * not expired and the attachment belongs to the news model.
 */
package com.selnotix.kmss.sys.xform.maindata.service.spring;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.attachment.model.SysAttMain;
import com.selnotix.kmss.sys.attachment.service.ISysAttMainCoreInnerService;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictComplexProperty;
import com.selnotix.kmss.sys.config.dict.SysDictIdProperty;
import com.selnotix.kmss.sys.config.dict.SysDictListProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.xform.maindata.model.SysFormMainDataInsystem;
import com.selnotix.kmss.sys.xform.maindata.service.ISysFormMainDataInsystemService;
import com.selnotix.kmss.util.EnumerationTypeUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SignUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.util.comparator.ChinesePinyinComparator;
import com.sunbor.web.tag.enums.ColumnEnums;
import com.sunbor.web.tag.enums.ValueLabel;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SysFormMainDataInsystemServiceImp extends BaseServiceImp implements ISysFormMainDataInsystemService {
	private Log logger = LogFactory.getLog(this.getClass());

	@Override
	public void update(IBaseModel modelObj) throws Exception {
		// The editor and edit time are set only when a user is logged in; otherwise the model is
		// saved as given.
		if(UserUtil.getUser()!=null){
			SysFormMainDataInsystem template=(SysFormMainDataInsystem)modelObj;
			template.setDocAlteror(UserUtil.getUser());
			template.setDocAlterTime(new Date());
		}
		super.update(modelObj);
	}

	@Override
	public JSONArray buildDictProperty(SysDictModel dictModel,
			HttpServletRequest request) {
		JSONArray resultArray = new JSONArray();
		List propertyList = dictModel.getPropertyList();
		ColumnEnums columnEnums = new ColumnEnums();
		for(int i =0;i<propertyList.size();i++){
			JSONObject objectJSON = new JSONObject();
			SysDictCommonProperty property = (SysDictCommonProperty) propertyList.get(i);
			// A property is kept only if it passes both filters. serviceFilterProperty is never
			// reached for a property that isOptionProperty has already rejected.
			if(isOptionProperty(property) && serviceFilterProperty(property,dictModel,request)){
				//1、设置属性名称
				objectJSON.put("field", property.getName());
				//判断是否为显示属性（一旦发现显示属性，后续需要特殊处理）
				if(property.getName().equals(dictModel.getDisplayProperty())){
					objectJSON.put("isNameProperty", "true");
				}
				//2、设置属性名称：多语信息
				String fieldText = ResourceUtil.getString(property.getMessageKey());
				// Falls back to the raw property name when the message key has no text. This
				// guarantees fieldText is always present, which the sort below reads from every
				// entry.
				if(StringUtil.isNotNull(fieldText)){
					objectJSON.put("fieldText", fieldText);
				}else{
					objectJSON.put("fieldText", property.getName());
				}
				//3、设置属性类型
				String propertyType = property.getType();
				//【特殊处理，根据字典文件配置，前端是以枚举类型展示，后台直接将类型设置为enum】
				//4、设置字典类型
				String dictType = property.getType();
				// For an enum property, fieldType becomes "enum" while dictType keeps the declared
				// type. For example, a property declared with type T yields fieldType "enum" and
				// dictType T.
				if(property.isEnum()){
					String enumType = property.getEnumType();
					//循环获取枚举类型的选项值
					JSONArray enumArray = new JSONArray();
					try{
						List enumList = EnumerationTypeUtil.getColumnEnumsByType(enumType);
						for(int j =0;j<enumList.size();j++){
							ValueLabel valueLabel = (ValueLabel) enumList.get(j);
							JSONObject enumJson = new JSONObject();
							enumJson.accumulate("fieldEnumLabel",valueLabel.getLabel());
							enumJson.accumulate("fieldEnumValue",valueLabel.getValue());
							enumArray.add(enumJson);
						}
					}catch (Exception e){
						// A failed lookup is only logged. The field is still sent as an enum,
						// carrying whatever options were collected before the failure, possibly
						// none.
						logger.error("获取属性的枚举列表时出错");
						e.printStackTrace();
					}
					propertyType = "enum";
					objectJSON.put("enumValues",enumArray);
					objectJSON.put("enumType",enumType);
				}
				objectJSON.put("fieldType", propertyType);
				objectJSON.put("dictType",dictType);

				//封装是否子表属性：子表字段和普通字段不能互相映射
				if(property instanceof SysDictListProperty){
					objectJSON.put("isListProperty", "true");
				}
				//封装是否为ID属性：ID属性和普通属性不能互相映射
				if(property instanceof SysDictIdProperty){
					objectJSON.put("isIdProperty", "true");
				}
				resultArray.add(objectJSON);
			}
		}
		//按显示名称的拼音排序
		Collections.sort(resultArray, new Comparator<JSONObject>(){
			@Override
			public int compare(JSONObject o1, JSONObject o2) {
				return ChinesePinyinComparator.compare(o1.getString("fieldText"), o2.getString("fieldText"));
			}
		});
		return resultArray;
	}

	/**
	 * 【服务器端】过滤数据字典属性 注：如果是当前主子表对应中的子表
	 * (1)、则当前字典过来的是主数据对应的子数据字典 (2)、主控件选择的是当前主子表的子表id属性
	 * (3)、需要过滤掉自定义类和复杂类属性，映射时，只允许配置字段到字段
	 * @param property
	 *            数据字典属性
	 * @param dictModel
	 *            数据字典
	 * @param request
	 *            请求
	 * @return
	 */
	private boolean serviceFilterProperty(SysDictCommonProperty property,
			SysDictModel dictModel, HttpServletRequest request) {
		boolean flag = true;
		String isParentListProperty = request.getParameter("isListProperty");
		// The list filter applies only when the request parameter isListProperty is exactly
		// "true". Any other value, or no value at all, keeps every property.
		if (StringUtil.isNotNull(isParentListProperty) && isParentListProperty.equals("true") && !listPropertyFilter(property, dictModel)) {
			flag = false;
		}
		return flag;
	}

	/**
	 * 过滤子表属性，只能选择基本类型属性和ID属性
	 * @param property
	 * @return
	 */
	private boolean listPropertyFilter(SysDictCommonProperty property, SysDictModel dictModel) {
		boolean flag = true;
		// ID properties always pass here, whatever their type.
		if(!(property instanceof  SysDictIdProperty)){
			// Any non-ID property whose type names a com.selnotix.kmss class is dropped; e.g. a
			// String field passes, while a model reference does not.
			if(property.getType().indexOf("com.selnotix.kmss") > -1){
				flag = false;
			}
		}
		return flag;
	}

	/**
	 * 过滤属性，剔除复杂属性和对象属性
	 *
	 * @param commonProperty
	 * @return
	 */
	private boolean isOptionProperty(SysDictCommonProperty commonProperty) {
		// 配置可显示但是没有messageKey的字段则过滤掉
		if (commonProperty.isCanDisplay() && StringUtil.isNull(commonProperty.getMessageKey())) {
			logger.error(commonProperty.getName() + "的messageKey为空，直接过滤！");
			return false;
		}
		// This check comes after the message-key check. As a result, a displayable ID property
		// that lacks a message key is still dropped, while a non-displayable ID property is kept.
		if (commonProperty instanceof SysDictIdProperty) {
			return true;
		}
		// Any remaining property must be displayable and must not be complex; for example, a
		// displayable complex property is dropped here.
		if ((!commonProperty.isCanDisplay()) || (commonProperty instanceof SysDictComplexProperty)) {
			return false;
		}
		return true;
	}

	@Override
	public boolean validateSignature(String sign, String expires, String fdId) throws Exception {
		// Stays false when sign or expires is missing, and also when the computed signature does
		// not match.
		boolean auth = false;
		if(StringUtil.isNotNull(sign) && StringUtil.isNotNull(expires)){
			// In form-decoded query strings a "+" arrives as a space, so spaces are turned back
			// into "+" before the comparison.
			sign = sign.replaceAll(" ","+");
			// expires is epoch milliseconds and is compared directly with
			// System.currentTimeMillis. A non-numeric value throws NumberFormatException to the
			// caller.
			long expiresTime = Long.valueOf(expires);
			//检查过期时间
			if(expiresTime< System.currentTimeMillis()){
				logger.error("签名过期：" + sign);
				return false;
			}
			// This string must be built exactly as in genSignature, as expires, then a colon, then
			// the attachment id, or no signature could ever match.
			String signStr = expires + ":" + fdId;
			ISysAttMainCoreInnerService sysAttMainService = (ISysAttMainCoreInnerService) SpringBeanUtil.getBean("sysAttMainService");
			SysAttMain sysWsMain = (SysAttMain)sysAttMainService.findByPrimaryKey(fdId);
			if(sysWsMain==null){
				logger.error("找不到附件："+fdId);
				return false;
			}
			//只允许访问新闻类的附件
			if(sysWsMain.getFdModelName()==null ||
					!sysWsMain.getFdModelName().equals("com.selnotix.kmss.sys.news.model.SysNewsMain")){
				return false;
			}
			// The attachment's model id is passed as the second argument, which ties the signature
			// to the record that owns the attachment.
			String calcSign = SignUtil.getHMAC(signStr,sysWsMain.getFdModelId());
			if(sign.equals(calcSign)){
				auth = true;
			}
		}
		return auth;
	}

	@Override
	public String genSignature(String expires, String fdId) throws Exception {
		// Signs any existing attachment, whatever its model, and returns null when no attachment
		// has this id. The caller supplies expires as epoch milliseconds so that validateSignature
		// can compare it with the clock.
		String signStr = expires + ":" + fdId;
		ISysAttMainCoreInnerService sysAttMainService = (ISysAttMainCoreInnerService) SpringBeanUtil.getBean("sysAttMainService");
		SysAttMain sysWsMain = (SysAttMain)sysAttMainService.findByPrimaryKey(fdId);
		if(sysWsMain==null){
			return null;
		}else {
			return SignUtil.getHMAC(signStr,sysWsMain.getFdModelId());
		}
	}
}
