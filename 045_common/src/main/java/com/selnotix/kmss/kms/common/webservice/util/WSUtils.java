/*
 * Static helpers that carry web service request data into KMS forms and models, and that check
 * request fields. copyDataToForm walks each bean property of the request. It lets getValue turn
 * organization properties into org element ids, unless isFromInnerSystem says the request names a
 * non-default data source, fills tag names, and copies the result onto the form.
 * convertFormDataToModel then has the business service build a model from that form. copyData
 * merges one form into another, the check methods throw ValidationException with codes 200 or 300,
 * and the rest derive object names, context paths, decoded GET parameters and KmsWebserviceAuth
 * mapping rows.
 */
package com.selnotix.kmss.kms.common.webservice.util;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.kms.common.model.KmsWebserviceAuth;
import com.selnotix.kmss.kms.common.service.IKmsWebserviceAuthService;
import com.selnotix.kmss.kms.common.webservice.constant.WSConstant;
import com.selnotix.kmss.kms.common.webservice.exception.ValidationException;
import com.selnotix.kmss.kms.common.webservice.form.KmsAuthRequest;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.tag.forms.SysTagMainForm;
import com.selnotix.kmss.sys.tag.interfaces.ISysTagMainForm;
import com.selnotix.kmss.sys.webservice2.interfaces.ISysWsOrgService;
import com.selnotix.kmss.util.AutoHashMap;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import edu.emory.mathcs.backport.java.util.Arrays;

import java.beans.PropertyDescriptor;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.beanutils.PropertyUtils;

public class WSUtils {
	
	/**
	 * Matches property names that start with "auth" and end with "Ids", for example
	 * "authReaderIds"; these hold several organization values.
	 */
	private static final Pattern ORGANIZATION_PATTERN_EXP = Pattern.compile("^auth\\S*Ids$");
	
	/**
	 * Group 1 is an optional http or https scheme and the host is skipped up to the first slash.
	 * Group 2 lazily takes the path, leaving out one trailing slash.
	 */
	private static final Pattern URL_PATH_PREFIX_PATTERN = Pattern.compile("^(https?://)?[^/]*(.*?)/?$");
	
	/**
	 * Properties that hold a single organization value, each resolved to one element id.
	 */
	private static final Set<String> ORGANIZATION_TRANSLATE_COLUMNS = new HashSet<String>(Arrays.asList(new String[]{"docPostsIds","docDeptId","docAlterorId","docAuthorId"}));
	
	private static final String CATEGORY_FD_PARENT_ID = "fdParentId";
	
	/**
	 * 根据请求数据的属性名称获取人员组织信息 
	 * @param sysWsOrgService 提供基本用户组织信息的相关方法
	 * @param propertyName 属性名称
	 * @param obj 要移动类型的属性
	 * @param hasMultiValue 是否有多值
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public static <T> List<SysOrgElement> getSysOrgElementList(ISysWsOrgService sysWsOrgService,String propertyName,
			T obj,boolean hasMultiValue) throws Exception{
		// A missing service or request gives an empty list rather than null, so callers can test
		// isEmpty directly.
		if (sysWsOrgService == null || obj == null) {
			return Collections.<SysOrgElement>emptyList();
		}
		List<SysOrgElement> elements = null;
		// The property must be a String; it is passed to the org service as is.
		String jsonarray = (String)PropertyUtils.getProperty(obj, propertyName);
		if(StringUtil.isNull(jsonarray)){
			return Collections.<SysOrgElement>emptyList();
		}
		if(hasMultiValue){
			elements = sysWsOrgService.findSysOrgList(jsonarray);
		}else {
			elements = new ArrayList<SysOrgElement>(1);
			// In single-value mode the list always has one entry, which can be null when nothing
			// is found.
			SysOrgElement element = sysWsOrgService.findSysOrgElement(jsonarray);
			elements.add(element);
		}
		if(elements==null){
			elements = Collections.<SysOrgElement>emptyList();
		}
		return elements;
	}
	
	
	public static <T> SysOrgElement getSysOrgElement(ISysWsOrgService sysWsOrgService,String propertyName,
			T obj,boolean isThrowsException)
		throws Exception{
		List<SysOrgElement> elements = WSUtils.getSysOrgElementList(sysWsOrgService, propertyName, obj, false);
		SysOrgElement element = null;
		// The first entry is also tested for null, since single-value lookups can put null in the
		// list.
		if(!elements.isEmpty() && elements.get(0) !=null){
			element = elements.get(0);
		}else if(isThrowsException){
			// Code 4000 is raised only when the caller asks for it; otherwise null is returned.
			throw new ValidationException("用户访问被拒绝，请提供合法的用户编号", 4000);
		}
		return element; 
	}
	
	/**
	 * 
	 * @param form 
	 * @param request  请求的参数
	 * @param baseService 表单相关联的业务处理Service
	 * @param sysWsOrgService 认证信息获取的Service
	 * @param kmsWebserviceAuthService  发稿的记忆查询缓存Service 
	 * @return  业务处理Service 转换表单时候需要的Model对象
	 * @throws Exception 抛出表单生成错误
	 */
	public static <T> IBaseModel convertFormDataToModel(IExtendForm form, T request, IBaseService baseService,ISysWsOrgService sysWsOrgService,IKmsWebserviceAuthService kmsWebserviceAuthService) throws Exception {
		//第一步  将基本的属性放入到表单对象中 为后面转换Model 做准备
		copyDataToForm(form, request, sysWsOrgService,kmsWebserviceAuthService);
		//第二步 将表单填充的数据 放入到业务数据模型中
		return baseService.convertFormToModel(form, null, new RequestContext());
	}

	
	/**
	 * 此方法提供将请求参数填充到form中，根据请求参数的属性逐个填充
	 * 1） 如果需要进行组织转换，使用表单的名称和对应类型转换的field进行比较，符合则进行转换
	 * @param form form 表单数据
	 * @param resource 请求参数集合
	 * @param sysWsOrgService 组织转换对应的服务
	 */
	@SuppressWarnings("unchecked")
	public static <T> void copyDataToForm(IExtendForm form,T resource,ISysWsOrgService sysWsOrgService
			,IKmsWebserviceAuthService serivce){
		//获取请求参数所有的属性
		PropertyDescriptor[] propertyDescriptors = PropertyUtils.getPropertyDescriptors(resource);
		// requestProperty and value are declared outside the loop and value is reset each pass, so
		// a failed property cannot leak its value into the next one.
		String requestProperty = null;
		//处理属于循环里面的属性值为null 不进行填充
		String value = null;
		// Worked out once for the whole request, as it depends only on the request's data source.
		boolean isFromInnerSystem = isFromInnerSystem(resource);
		// Each property is handled in its own try, so an exception skips only that property and
		// the loop goes on.
		for (int i = 0; i < propertyDescriptors.length; i++) {
			try {
				value = null;
				requestProperty = propertyDescriptors[i].getName();
				//创建者不进行转换
				if ("fdDocCreator".equals(requestProperty)) {
					// The creator property is never copied from the request.
					continue;
				}
				
				//处理标签
				setTagsToMainForm(requestProperty, form, resource);
				value = getValue(requestProperty, sysWsOrgService, resource,serivce,form,isFromInnerSystem);
				String formValue = BeanUtils.getProperty(form, requestProperty);
				//表单的值为空，或请求的值不为空时 对单个属性赋值
				if (StringUtil.isNull(formValue) || (StringUtil.isNotNull(formValue)
						&& StringUtil.isNotNull(value))) {
					// A value that is already on the form is kept only when the request value is
					// empty. Form "a" with request null stays "a"; form "a" with request "b"
					// becomes "b".
					BeanUtils.copyProperty(form, requestProperty, value);
				}
			} catch (Exception e) {
				
			}
		}
	}


	/**
	 * 数据源/内部 的数据不做转换 直接copy
	 * 不是数据源内部的
	 * 1）组织相关的属性转换为对应的组织编号
	 * @param requestProperty
	 * @param sysWsOrgService
	 * @param resource
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	private static <T> String getValue(String requestProperty, ISysWsOrgService sysWsOrgService,
			T resource,IKmsWebserviceAuthService serivce,IExtendForm form,boolean isFromInnerSystem) throws Exception {
		String value = null;
		//如果是来源于数据源信息 直接copy
		if(isFromInnerSystem){
			// Requests from a non-default data source are copied raw, with no organization lookup.
			value = (String)PropertyUtils.getProperty(resource, requestProperty);
			return value;
		}
		if (ORGANIZATION_PATTERN_EXP.matcher(requestProperty).matches()) {
			List<SysOrgElement> list = getSysOrgElementList(sysWsOrgService, requestProperty, resource, true);
			// Several ids are joined with ";", matching formatMultiValue.
			value = formatMultiValue(list);
		} else if(ORGANIZATION_TRANSLATE_COLUMNS.contains(requestProperty)){
			List<SysOrgElement> list = getSysOrgElementList(sysWsOrgService, requestProperty, resource, false);
			// When no element is found, value stays null and the form keeps what it had.
			if (!list.isEmpty()) {
				SysOrgElement element = list.get(0);
				value = element.getFdId();
			}
		} else if (CATEGORY_FD_PARENT_ID.equals(requestProperty) && serivce != null){
			String fdParentId = (String)PropertyUtils.getProperty(resource, requestProperty);
			if (StringUtil.isNotNull(fdParentId)) {
				value = fdParentId;
			} else {
				value = null;
			}
		} else {
			// Every other property is read as a String, and a non-String property throws, which
			// the caller's try skips.
			value = (String)PropertyUtils.getProperty(resource, requestProperty);
		}
		return value;
	}
	
	
	// 如果标签字段不为空则赋值
	private static <T> void setTagsToMainForm(String propertyName, IExtendForm form, T resource) throws Exception {
		// Only the "tags" property is handled here; the form's tag subform is reached by
		// reflection through getSysTagMainForm.
		if ("tags".equals(propertyName)) {
			String tagsValue = (String) PropertyUtils.getProperty(resource, propertyName);
			if (StringUtil.isNotNull(tagsValue) && form instanceof ISysTagMainForm) {
				Method method = form.getClass().getMethod("getSysTagMainForm");
				SysTagMainForm tagForm = (SysTagMainForm) method.invoke(form);
				tagForm.setFdTagNames(tagsValue);
			}
		}
	}
	

	@SuppressWarnings("unchecked")
	public static void convertModelDataTOForm(IBaseService baseService, String primaryId, IExtendForm form) throws Exception {
		IBaseModel model = baseService.findByPrimaryKey(primaryId);
		// The model is loaded by primary key and the service fills the given form from it.
		baseService.convertModelToForm(form, model, new RequestContext());
	}

	/**
	 * 
	 * @param target 目标数据
	 * @param source 原始数据
	 * @throws Exception  抛异常为 PropertyDescriptor 写和读方法
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static void copyData(IExtendForm target, IExtendForm source) throws Exception {
		// 获取表单所有的属性
		PropertyDescriptor[] propertyDescriptors = PropertyUtils.getPropertyDescriptors(target);
		// Properties are merged one by one and an exception on one is swallowed so the others
		// still copy.
		for (int i = 0; i < propertyDescriptors.length; i++) {
			try {
				String requestProperty = propertyDescriptors[i].getName();
				Class<?> propertyType = PropertyUtils.getPropertyType(target, requestProperty);
				Object targetValue = PropertyUtils.getProperty(target, requestProperty);
				Object sourceValue = PropertyUtils.getProperty(source, requestProperty);
				// A property declared as List, or a supertype of it, is merged by adding every
				// source item to the target list.
				if (propertyType.isAssignableFrom(List.class)) {
					List targetList = (List) targetValue;
					List sourceList = (List) sourceValue;
					if (sourceList == null || sourceList.isEmpty()) {
						continue;
					} else {
						targetList.addAll(sourceList);
					}
				} else if (propertyType.isAssignableFrom(AutoHashMap.class)) {
					Map targetMap = (Map) targetValue;
					Map sourceMap = (Map) sourceValue;
					if (sourceMap == null || sourceMap.isEmpty()) {
						continue;
					} else {
						targetMap.putAll(sourceMap);
					}
				} else if (propertyType.isAssignableFrom(SysTagMainForm.class)) {
					SysTagMainForm tagForm = (SysTagMainForm) targetValue;
					SysTagMainForm souForm = (SysTagMainForm) sourceValue;
					// Tag names are copied only when the source has some.
					if (StringUtil.isNotNull(souForm.getFdTagNames())) {
						tagForm.setFdTagNames(souForm.getFdTagNames());
					}
				} else {
					Object value = sourceValue;
					if (value == null) {
						continue;
					} else if (propertyType.isAssignableFrom(String.class) && StringUtil.isNull((String) value)) {
						continue;
					} else if (value != null) {
						PropertyUtils.setProperty(target, requestProperty, value);
					}
				}
			} catch (Exception e) {
			}
		}
	}
	
	public static void checkRequiredField(Map<String,String> map) throws ValidationException {
		Set<Map.Entry<String,String>> set = map.entrySet();
		String key,value;
		// The first entry with an empty value throws with code 200 naming its key; later entries
		// are not checked.
		for (Map.Entry<String,String> entry : set) {
			key = entry.getKey();
			value = entry.getValue();
			if (StringUtil.isNull(value)) {
				throwRequiredFiledMissError(key);
			}
		}
		// The map is cleared only after every value passed, so it can be refilled for the next
		// check.
		map.clear();
	}
	
	private static void throwRequiredFiledMissError(String filed){
		throw new ValidationException(String.format("%s 字段在请求中缺失", filed),200);
	}
	
	/**
	 * 检查某些字段为整型
	 * @param mapping
	 */
	public static void checkIntegerFormat(Map<String,String> mapping){
		if (mapping == null || mapping.isEmpty()) {
			return ;
		}
		Set<Map.Entry<String,String>> sets = mapping.entrySet();
		String key = null;
		try {
			// key holds the entry that failed; null or non-numeric text such as "1.5" throws,
			// since parseInt accepts only whole numbers.
			for (Map.Entry<String,String> entry : sets) {
				key = entry.getKey();
				Integer.parseInt(entry.getValue());
			}
		} catch (Exception e) {
			throw new ValidationException(String.format("%s must be an integer", key),300);
		}
	}
	
	
	public static String getModelObjectName(Class<?> modelClass){
		String modelSimplateName = modelClass.getSimpleName();
		// "KmsDoc" becomes "kmsDoc", the alias used in HQL where blocks. An empty simple name, as
		// for an anonymous class, throws.
		return Character.toLowerCase(modelSimplateName.charAt(0)) + modelSimplateName.substring(1);
	}
	
	/**
	 * 根据模型的名称获取未分类的标识
	 * @param objectName
	 * @param serivce
	 * @return
	 * @throws Exception
	 */
	public static String getUnclassifiedId(String objectName,IBaseService serivce) throws Exception{
		HQLInfo hql = new HQLInfo();
		// Finds the record whose fdName equals WSConstant.UNCLASSIFIY_NAME; null is returned if
		// there is none.
		hql.setWhereBlock(new StringBuilder(String.valueOf(objectName))
			.append(".fdName='").append(WSConstant.UNCLASSIFIY_NAME).append("'").toString());
		IBaseModel obj = (IBaseModel)serivce.findFirstOne(hql);
		if(obj ==null){
			return null;
		}
		return obj.getFdId();
	}
	
	
	public static String formatMultiValue(List<SysOrgElement> list){
		StringBuilder builder = new StringBuilder();
		// Ids are joined with ";" and no trailing separator: three elements give "a;b;c", an empty
		// list gives "".
		for (int i = 0; i < list.size(); i++) {
			SysOrgElement element = list.get(i);
			builder.append(element.getFdId());
			if(i != list.size()-1){
				builder.append(";");
			}
		}
		return builder.toString();
	}
	
	public static String getContainerContextPath(){
		return ResourceUtil.getKmssConfigString("kmss.urlPrefix");
	}
	
	public static String getAttachmentPathPrefix(){
		return ResourceUtil.getKmssConfigString("kmss.resource.path");
	}
	
	/**
	 * 只需要UrlPrefix路径的ContextPath
	 * @return
	 */
	public static String getContextPath(){
		String urlPrefix = getContainerContextPath();
		Matcher m = URL_PATH_PREFIX_PATTERN.matcher(urlPrefix);
		String contextPath = null;
		if(m.find()){
			contextPath = m.group(2);
		}
		return contextPath;
	}
	
	
	public static void saveKmsWebserviceAuth(String modelId,Class<?> modelClass,KmsAuthRequest request,
			IKmsWebserviceAuthService kmsWebserviceAuthService) throws Exception{
		String priviledgeKey = request.getPriviledgeKey();
		String relateId = request.getRelateId();
		// Nothing is saved only when both keys are empty; if either is set, a mapping row is
		// added.
		if(StringUtil.isNull(relateId) && StringUtil.isNull(priviledgeKey)){
			return ;
		}
		KmsWebserviceAuth webserviceAuth = new KmsWebserviceAuth();
		webserviceAuth.setFdMainId(modelId);
		// The class name stored here is the fdModelName that WSAuthorityUtils.getTranslateModel
		// searches on.
		webserviceAuth.setFdModelName(modelClass.getName());
		webserviceAuth.setPriviledgeKey(request.getPriviledgeKey());
		webserviceAuth.setRelateId(request.getRelateId());
		kmsWebserviceAuthService.add(webserviceAuth);
	}
	
	
	/**
	 * 根据参数名称对GET请求方式进行解码
	 * @param parameterName
	 * @param request
	 * @return 解码后的结果
	 */
	public static String decodeParameterByName(String parameterName,HttpServletRequest request){
		String orgnialStr = request.getParameter(parameterName);
		return decodeParameterByValue(orgnialStr,request);
	}
	
	
	/**
	 * 根据字符串值去请求方式对GET进行解码
	 * @param parameterValue
	 * @param request
	 * @return
	 */
	public static String decodeParameterByValue(String parameterValue,HttpServletRequest request){
		String methodName = request.getMethod();
		// Only GET parameters are URL-decoded as UTF-8; other methods return the value unchanged.
		if (!"GET".equals(methodName)) {
			return parameterValue;
		}
		String decodeStr = null;
		if (StringUtil.isNotNull(parameterValue)) {
			try {
				decodeStr = URLDecoder.decode(parameterValue, "UTF-8");
			} catch (UnsupportedEncodingException e) {
			}
		}
		// For GET, a null or empty value gives null, and "a%20b" gives "a b".
		return decodeStr;
	}
	
	
	/**
	 * 判断是 是否是从业务数据库过来的信息
	 * true 为不需要转换，false 需要转换
	 * @param reqParams
	 * @return
	 */
	public static <T> boolean isFromInnerSystem(T... reqParams){
		// Only the first argument is checked, and it must be a KmsAuthRequest.
		if (reqParams == null || reqParams.length == 0 || !(reqParams[0] instanceof KmsAuthRequest)) {
			return false;
		}
		KmsAuthRequest request = (KmsAuthRequest)reqParams[0];
		// A request with no data source, or with the default one, still needs conversion.
		if (StringUtil.isNull(request.getDataSource()) || 
				WSConstant.DATE_SOURCE_DEFAULT.equals(request.getDataSource())) {
			return false;
		}
		return true;
	}
	
}
