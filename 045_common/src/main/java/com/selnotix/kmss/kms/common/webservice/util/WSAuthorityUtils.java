/*
 * Helpers for the KMS web services that find out who is calling and what they may see.
 * getAuthUserId reads the login name from the tns:user child of the tns:RequestSOAPHeader SOAP
 * header and maps it to a person id. buildCommonAuthPrefix and buildSearchCategoryHqlInfo turn
 * that id into an HQL filter over readers or editors, the category parent and extra equality
 * conditions. KmsWebserviceAuth rows link a priviledgeKey and relateId pair, per model class name,
 * to a stored main record id. getTranslateModel finds such a row, and the update and add paths
 * also delete it once its main record is gone.
 */
package com.selnotix.kmss.kms.common.webservice.util;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.kms.common.model.KmsWebserviceAuth;
import com.selnotix.kmss.kms.common.service.IKmsWebserviceAuthService;
import com.selnotix.kmss.kms.common.webservice.constant.ErrorCode;
import com.selnotix.kmss.kms.common.webservice.constant.ErrorMessage;
import com.selnotix.kmss.kms.common.webservice.exception.ValidationException;
import com.selnotix.kmss.kms.common.webservice.form.KmsAuthRequest;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.organization.service.ISysOrgPersonService;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.xml.soap.Node;
import javax.xml.ws.WebServiceContext;

import net.sf.json.JSONObject;

import org.apache.cxf.headers.Header;
import org.hibernate.ObjectNotFoundException;
import org.w3c.dom.NodeList;

public class WSAuthorityUtils {
	
	/**
	 * Header names are compared with the "tns:" prefix included, so a header written with another
	 * prefix is not matched.
	 */
	private static final String RQ_SOAP_HEAD_ROOT = "tns:RequestSOAPHeader";
	private static final String RQ_SOAP_HEAD_USERNAME = "tns:user";
	
	/**
	 * 获取分类和知识（知识仓库，知识管理）的统一获取 需要传递请求的RequestSOAPHeader 获取登录的用户编码
	 * @param context
	 * @return 用户编号
	 * @throws Exception
	 * @throws ValidationException
	 */
	public static String getAuthUserId(WebServiceContext context) throws Exception, ValidationException {
		String username = getNodeTextContent(context, RQ_SOAP_HEAD_ROOT, RQ_SOAP_HEAD_USERNAME);
		ISysOrgPersonService personService = (ISysOrgPersonService) SpringBeanUtil.getBean("sysOrgPersonService");
		HQLInfo hqlInfo = new HQLInfo();
		// The person is matched on login name, not on id, and findFirstOne keeps only the first
		// hit.
		String hql = "sysOrgPerson.fdLoginName=:username";
		hqlInfo.setParameter("username", username);
		hqlInfo.setWhereBlock(hql);
		SysOrgPerson person = (SysOrgPerson) personService.findFirstOne(hqlInfo);
		if (person == null) {
			// Error code 4000 is raised whenever no person has that login name.
			throw new ValidationException("用户访问被拒绝，请提供合法的用户编号", 4000);
		} else {
			return person.getFdId();
		}
	}
	
	// 获取RequestSoapHeader节点的user节点的内容
	@SuppressWarnings("unused")
	private static String getNodeTextContent(WebServiceContext context, String rootNodeName, String childNodeName) {
		// CXF keeps the SOAP headers of the current message under Header.HEADER_LIST in the
		// message context.
		List<Header> headerList = (List<Header>) context.getMessageContext().get(Header.HEADER_LIST);
		for (Header header : headerList) {
			Node root = (Node) header.getObject();
			// The root name is matched ignoring case, but the child name on the next test is
			// matched exactly.
			if (rootNodeName.equalsIgnoreCase(root.getNodeName())) {
				NodeList nodeList = root.getChildNodes();
				int length = nodeList.getLength();
				for (int i = 0; i < length; i++) {
					Node node = (Node)nodeList.item(i);
					if (childNodeName.equals(node.getNodeName())) {
						// The first child whose name matches wins, and getValue gives the text
						// content of that SOAP element.
						return node.getValue();
					}
				}
			}
		}
		return null;
	}
	
	// 构造分类的关联查询
	public static void buildCommonAuthPrefix(HQLInfo hqlInfo, String objectName, String userId, boolean isAccess) {
		// Access checks filter on authAllReaders; when isAccess is false, edit checks filter on
		// authAllEditors.
		String objectProperty = "authAllReaders";
		if (!isAccess) {
			objectProperty = "authAllEditors";
		}
		// Example: objectName "kmsCategory" for access gives "kmsCategory.authAllReaders.fdId
		// in(:everyOneId,:userId)".
		String whereSection = new StringBuilder(String.valueOf(objectName)).append(".").append(objectProperty).append(".fdId in(:everyOneId,:userId)").toString();
		hqlInfo.setWhereBlock(whereSection);
		// Including the everyone user's id lets records granted to everyone match as well as those
		// granted to this user.
		hqlInfo.setParameter("everyOneId",UserUtil.getEveryoneUser().getFdId());
		hqlInfo.setParameter("userId",userId);
	}
	
	/**
	  * 根据标识值构造对应的查询语句
	  * @param parentId
	  * @param userId
	  * @param objectName
	  * @param orderBy
	  * @return
	  */
	 public static HQLInfo buildSearchCategoryHqlInfo(String parentId,String userId,String objectName,String orderBy,JSONObject ext) {
		 HQLInfo hqlInfo = new HQLInfo();
		 // With no user or object name, an empty HQLInfo is returned with no auth filter at all.
		 if (StringUtil.isNull(userId) || StringUtil.isNull(objectName)) {
			 return hqlInfo;
		 }
		 buildCommonAuthPrefix(hqlInfo, objectName, userId, true);
		 String where = hqlInfo.getWhereBlock();
		 // Without a parent id only top-level records, those with no hbmParent, are selected.
		 if (StringUtil.isNull(parentId)) {
			 where += " and " + objectName + ".hbmParent is null";
		 } else {
			 where += " and " + objectName + ".hbmParent.fdId = :hbmParentId";
			 hqlInfo.setParameter("hbmParentId", parentId);
		 }
		 // Each ext key becomes one more and-ed condition on the property of that name.
		 if (ext != null) {
			Set<?>  exts = ext.keySet();
			Iterator<?>  iter = exts.iterator();
			StringBuffer bf = new StringBuffer(where);
			while (iter.hasNext()) {
				 bf.append(" and ");
				 String key = (String)iter.next();
				 String value = ext.getString(key);
				 // The value is split on ASCII or full-width semicolons and commas, so "1;2"
				 // yields two values.
				 String[] val = value.split("[;；,，]");
				 String block = "";
				 for (int i = 0; i < val.length; i ++) {
					 // Each value gets its own parameter, named from the key and
					 // HQLUtil.getFieldIndex(), for example "$fdStatus$_" plus that index.
					 String ano = new StringBuilder("$").append(key).append("$_").append(HQLUtil.getFieldIndex()).toString();
					 block = StringUtil.linkString(block, " or ", new StringBuilder(objectName).append(".").append(key).append(" =:")
						 .append(ano).toString());
					 hqlInfo.setParameter(ano, val[i]);
				 }
				 // Parentheses keep the or-joined values of one key together, giving "... and
				 // (kmsCategory.fdStatus =:p1 or kmsCategory.fdStatus =:p2)".
				 bf.append(new StringBuilder("(").append(block).append(")").toString());
			 }
			where = bf.toString();	
		 }
		 hqlInfo.setWhereBlock(where);
		 if (StringUtil.isNotNull(orderBy)) {
			// orderBy is given relative to the object, so "fdOrder" becomes "kmsCategory.fdOrder".
			hqlInfo.setOrderBy(new StringBuilder(objectName).append(".").append(orderBy).toString());
		 }
		 return hqlInfo;
	 }
	 
	 /**
	  * 判断priviledgeKey与relateId 是否已经存在 存在则返回查询出来的对象，否则返回空对象
	  * @param service 请求对应的Service Bena
	  * @param request 请求的参数集合
	  * @param modelName 模型的名称
	  * @return KmsWebserviceAuth
	  * @throws Exception
	  */
	 public static KmsWebserviceAuth getTranslateModel(IKmsWebserviceAuthService service,KmsAuthRequest request,String modelName) throws Exception {
		 String relateId = request.getRelateId();
		 String priviledgeKey = request.getPriviledgeKey();
		 // Both keys are required here; error code 200 names them when either is missing.
		 if (StringUtil.isNull(priviledgeKey) || StringUtil.isNull(relateId)) {
			 throw new ValidationException(String.format("%s 字段在请求中缺失", "priviledgeKey or relateId"), 200);
		}
		HQLInfo hql = new HQLInfo();
		hql.setWhereBlock("kmsWebserviceAuth.priviledgeKey=:priviledgeKey and kmsWebserviceAuth.relateId=:relateId and kmsWebserviceAuth.fdModelName=:fdModelName");
		hql.setParameter("priviledgeKey", priviledgeKey);
		hql.setParameter("relateId", relateId);
		hql.setParameter("fdModelName", modelName);
		// Returns null when no mapping row exists for this key pair and model class name.
		return (KmsWebserviceAuth) service.findFirstOne(hql);
	}
	 
	/**
	 * 取请求对应的关联记录，供更新、删除已有数据时使用
	 * @param service 请求对应的Service Bean
	 * @param request 请求的参数集合
	 * @param modelClass 模型的对象
	 * @param baseService 模型对应的Service Bean
	 * @return 关联记录；没有时或关联的数据已被删除时抛出ValidationException（后者同时删除关联记录）
	 * @throws Exception
	 */
	public static KmsWebserviceAuth getTranslateModel(IKmsWebserviceAuthService service,KmsAuthRequest request,Class<?> modelClass,IBaseService baseService) throws Exception {
		KmsWebserviceAuth auth = getTranslateModel(service, request, modelClass.getName());
		if (auth == null) {
			// A request whose key pair maps to no row for this model is refused as not permitted.
			throw new ValidationException(ErrorMessage.USER_NO_PERMISSION_FAULT_MSG, ErrorCode.USER_MAINTAIN_DENIED_CODE);
		}
		IBaseModel main = null;
		try {
			// A missing main record may surface as ObjectNotFoundException or as null; the empty
			// catch makes both reach the null check.
			main = baseService.findByPrimaryKey(auth.getFdMainId());
		} catch (ObjectNotFoundException e) {
		}
		if (main == null) {
			// The stale mapping row is deleted before the error, so a later add with the same keys
			// is not blocked by it.
			service.delete(auth);
			throw new ValidationException(ErrorMessage.USER_OPERATE_OBJ_NOT_EXIST, ErrorCode.INVALID_INPUT_CODE);
		}
		return auth;
	}

	 /**
	  * 新增或者更新
	  * @param service 请求对应Service Bean
	  * @param request 请求的参数集合
	  * @param modelClass 模型的对象
	  * @param baseService 更新/新增 数据的对于的模型的Serivce Bena
	  * @return  如果数据不存在 返回True 存在 返回false
	  * @throws Exception
	  */
	public static Boolean addOrUpdate(IKmsWebserviceAuthService service,KmsAuthRequest request,Class<?> modelClass,IBaseService baseService) throws Exception {
		KmsWebserviceAuth auth = getTranslateModel(service, request, modelClass.getName());
		// TRUE means the caller should add a new record, because no mapping exists.
		if (auth == null) {
			return Boolean.TRUE;
		} else {
			try {
				baseService.findByPrimaryKey(auth.getFdMainId());
			} catch (ObjectNotFoundException e) {
				// The main record is gone, so the mapping is dropped and the request is treated as
				// an add.
				service.delete(auth);
				return Boolean.TRUE;
			}
			// FALSE means the mapped record exists and the caller should update it.
			return Boolean.FALSE;
		}
	}
}
