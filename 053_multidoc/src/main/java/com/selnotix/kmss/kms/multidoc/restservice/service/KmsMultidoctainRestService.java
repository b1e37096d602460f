/*
 * Exposes POST endpoints that add, update, delete, version and query knowledge documents. Each
 * endpoint runs requestValidation first and calls the inner service only when it returns the
 * literal string "true"; otherwise the returned message becomes the response. Validation also
 * fills missing fields on the request, so it must run before delegation. Both services are looked
 * up by bean name on first use and cached in fields. Each endpoint turns exceptions into response
 * bodies or FaultUtils calls in its own way.
 */
package com.selnotix.kmss.kms.multidoc.restservice.service;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.component.bklink.util.CompBklinkUtil;
import com.selnotix.kmss.kms.common.webservice.exception.KmsFaultException;
import com.selnotix.kmss.kms.common.webservice.exception.ValidationException;
import com.selnotix.kmss.kms.common.webservice.processor.attachment.AttachmentProcessor;
import com.selnotix.kmss.kms.common.webservice.util.FaultUtils;
import com.selnotix.kmss.kms.knowledge.model.KmsKnowledgeCategory;
import com.selnotix.kmss.kms.knowledge.restservice.util.RSBaseResponse;
import com.selnotix.kmss.kms.multidoc.model.KmsMultidocKnowledge;
import com.selnotix.kmss.kms.multidoc.restservice.form.KmsMultidoctainRequest;
import com.selnotix.kmss.kms.multidoc.service.IKmsMultidocKnowledgeService;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.annotation.RestApi;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.hibernate.ObjectNotFoundException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 知识 - 知识仓库文档外部接口
**/
@Controller
@RequestMapping(value={"/api/kms-multidoc/kmsMultidocKnowledgeRestService"},method = { RequestMethod.POST })
@RestApi(name = "kmsMultidocKnowledgetainRestService", resourceKey = "kms-multidoc:kmsMultidocKnowledgeRestService.rest.title", docUrl = "/kms/multidoc/restservice/kmsMultidocDocHelp.jsp")
public class KmsMultidoctainRestService {
	
	private static Logger logger = LoggerFactory.getLogger(KmsMultidoctainRestService.class);
   
	 // Resolves the inner service from the Spring context by bean name on the first call and keeps
	 // it in the field below for later calls.
	 protected IKmsMultidoctainRestInnerService getMainInnerService(){
		 if (kmsMultidocKnowledgeInnerService == null) {
			 kmsMultidocKnowledgeInnerService = (IKmsMultidoctainRestInnerService) SpringBeanUtil	.getBean("kmsMultidoctainRestInnerService");
		 }		return kmsMultidocKnowledgeInnerService;	 }	 
	 protected IKmsMultidoctainRestInnerService kmsMultidocKnowledgeInnerService ;
	
	 // The same lazy lookup for the knowledge service, which the validation helpers use for every
	 // database query.
	 protected IKmsMultidocKnowledgeService getMainService(){
		 if (kmsMultidocKnowledgeService == null) {
			 kmsMultidocKnowledgeService =(IKmsMultidocKnowledgeService) SpringBeanUtil	.getBean("kmsMultidocKnowledgeService");
		 }		return kmsMultidocKnowledgeService;	}	
		 protected IKmsMultidocKnowledgeService kmsMultidocKnowledgeService ;

	// Checks attachment types at the start of every validation, whatever the mode.
	protected AttachmentProcessor attachmentProcessor = new AttachmentProcessor();

	private void setResponseResultField(RSBaseResponse response, Throwable exception) {
		if (response == null || exception != null) {
			response = new RSBaseResponse("failure");
		}
	}

	// Binds the request from form parameters through @ModelAttribute, as updateDoc does; delete,
	// new edition and query read a request body instead.
	@ResponseBody
    @RequestMapping(value = { "/addDoc" })
    public RSBaseResponse addDoc(@ModelAttribute KmsMultidoctainRequest request) throws KmsFaultException {

		RSBaseResponse response = null;
		Throwable exception = null;

		try {

			// Mode "add" requires subject, template id and creator, and checks the subject against
			// all existing documents.
			String vali = requestValidation(request,"add");

			if("true".equals(vali)){
				response = getMainInnerService().addDoc(request);
			}else{
				response = new RSBaseResponse(vali);
			}

		} catch (ValidationException e) {
			// A validation failure returns its message, with the exception's error code as the
			// response code, instead of throwing.
			logger.warn("kmsMultidocKnowledgeRestService execute addDoc occur wran:" + e.getMessage());
			response = new RSBaseResponse(e.getMessage());
			response.setCode(String.valueOf(e.getErrorCode()));
			return response;
		} catch (Exception ex) {
			// Only Exception is caught here, not Throwable, so Errors propagate out of the
			// endpoint.
			logger.error("kmsMultidocKnowledgeRestService execute addDoc occur an error:" + ex.getMessage(), ex);
			// An ObjectNotFoundException whose message names SysOrgPerson is reported with a fixed
			// message saying the person data is wrong.
			if (ex instanceof ObjectNotFoundException) {
				if (ex.getMessage().indexOf("SysOrgPerson") > 0) {
					return new RSBaseResponse("人员信息填写错误!");
				}
			}
			// A non-empty result from the delete-constraint check, together with a message naming
			// kms_knowledge_main_author, gets the same person-data message.
			String forwardTemp = CompBklinkUtil.isDeleteConstraintException(ex);
			if(StringUtil.isNotNull(forwardTemp)){
				if (ex.getMessage().indexOf("kms_knowledge_main_author") > 0) {
					return new RSBaseResponse("人员信息填写错误!");
				}
			}
			// Any other failure returns the exception text with response code "500".
			response = new RSBaseResponse(ex.toString());
			response.setCode("500");
			return response;
		} finally {
			setResponseResultField(response, exception);
		}
		return response;
    }
	
	
	 // Follows the same flow as addDoc in mode "update", but catches Throwable and has no
	 // constraint-name check.
	 @ResponseBody
	    @RequestMapping(value = { "/updateDoc" })
	    public RSBaseResponse updateDoc(@ModelAttribute KmsMultidoctainRequest request) throws KmsFaultException {

	        RSBaseResponse response = null;
			Throwable exception = null;
	        try {
	            
				// Update requires fdId; a subject, if given, must be at most 200 bytes and unique
				// among documents other than this one.
				String vali = requestValidation(request,"update");

				if("true".equals(vali)){
					response = getMainInnerService().updateDoc(request);
				}else{
					response = new RSBaseResponse(vali);
				}
	           
	        } catch (ValidationException e) {
	            logger.warn("kmsMultidocKnowledgeRestService execute updateDoc occur wran:"+e.getMessage());
				response = new RSBaseResponse(e.getMessage());
				response.setCode(String.valueOf(e.getErrorCode()));
				return response;
	        } catch (Throwable ex) {
	            logger.error("kmsMultidocKnowledgeRestService execute updateDoc occur an error:"+ex.getMessage(), ex);
				 if(ex instanceof ObjectNotFoundException){
					if(ex.getMessage().indexOf("SysOrgPerson") > 0){
						return new RSBaseResponse("人员信息填写错误!");
					}
				 }
				 response = new RSBaseResponse(ex.toString());
				 response.setCode("500");
				 return response;
	        } finally {
	            setResponseResultField(response, exception);
	        }
	        return response;
	    }
	    
	    // Reads a request body; in mode "delete" validation requires only fdId after the
	    // attachment check.
	    @ResponseBody
	    @RequestMapping(value = { "/delDoc" })
	    public RSBaseResponse delDoc(@RequestBody KmsMultidoctainRequest request) throws KmsFaultException {

	        RSBaseResponse response = null;
			Throwable exception = null;
	        try {
	            
	            String vali = requestValidation(request,"delete");

	            if("true".equals(vali)){
		            response = getMainInnerService().delDoc(request);
	            }else{
	            	 response = new RSBaseResponse(vali);
	            }
	         
	        } catch (ValidationException e) {
	            logger.warn("kmsMultidocKnowledgeRestService execute delDoc occur wran:"+e.getMessage());
	            // Validation failures go to FaultUtils rather than into a response.
	            FaultUtils.throwValidationException(e.getErrorCode(), e.getMessage());
	        } catch (Throwable ex) {
	            logger.error("kmsMultidocKnowledgeRestService execute delDoc occur an error:"+ex.getMessage(), ex);
	            // Any other failure, including one from the inner service, returns a fixed message
	            // asking the caller to check fdId.
	            return new RSBaseResponse("出错了！请检查fdId是否正确。");
	        } finally {
	            setResponseResultField(response, exception);
	        }

	        return response;
	    }
	    
	    @ResponseBody
	    @RequestMapping(value = { "/newEditionDoc" })
	    public RSBaseResponse newEditionDoc(@RequestBody KmsMultidoctainRequest request) throws KmsFaultException {

	        RSBaseResponse response = null;
			Throwable exception = null;
	        try {

	            // Mode "newEdit" loads the stored document by fdId and compares versions before
	            // the subject and author checks.
	            String vali = requestValidation(request,"newEdit");

	            if("true".equals(vali)){
	            	response = getMainInnerService().newEditionDoc(request);
	            }else{
	            	 response = new RSBaseResponse(vali);
	            }

	        } catch (ValidationException e) {
	            logger.warn("kmsMultidocKnowledgeRestService execute newEditionDoc occur wran:" + e.getMessage());
				response = new RSBaseResponse(e.getMessage());
				response.setCode(String.valueOf(e.getErrorCode()));
				return response;
			}catch (Exception ex) {
	            logger.error("kmsMultidocKnowledgeRestService execute newEditionDoc occur an error:"+ex.getMessage(), ex);
	            if (ex instanceof ObjectNotFoundException) {
	                if (ex.getMessage().indexOf("SysOrgPerson") > 0) {
	                    return new RSBaseResponse("人员信息填写错误!");
	                }
	            }
	            String forwardTemp = CompBklinkUtil.isDeleteConstraintException(ex);
	            if (StringUtil.isNotNull(forwardTemp)) {
	                if (ex.getMessage().indexOf("kms_knowledge_main_author") > 0) {
	                    return new RSBaseResponse("人员信息填写错误!");
	                }
	            }
	            // Failures not matched above go to FaultUtils.throwApplicationError instead of
	            // becoming a 500 response.
	            FaultUtils.throwApplicationError();
	        } finally {
	            setResponseResultField(response, exception);
	        }

	        return response;
	    }
	    
	    @ResponseBody
	    @RequestMapping(value = { "/queryDoc" })
	    public RSBaseResponse queryDoc(@RequestBody KmsMultidoctainRequest request) throws KmsFaultException {

	        RSBaseResponse response = null;
			Throwable exception = null;
	        try {
	        	
	            // Mode "query" returns as soon as the search-key check is done, so the category
	            // and author checks never run for queries.
	            String vali = requestValidation(request,"query");

	            if("true".equals(vali)){
	            	response = getMainInnerService().queryDoc(request);
	            }else{
	            	 response = new RSBaseResponse(vali);
	            }

	        } catch (ValidationException e) {
	            logger.warn("kmsMultidocKnowledgeRestService execute queryDoc occur wran:"+e.getMessage());
	            FaultUtils.throwValidationException(e.getErrorCode(), e.getMessage());
	        } catch (Throwable ex) {
	            logger.error("kmsMultidocKnowledgeRestService execute queryDoc occur an error:"+ex.getMessage(), ex);
				// Non-validation failures give a generic error message with no code.
				response = new RSBaseResponse("出错了！");
				return response;
	        } finally {
	            setResponseResultField(response, exception);
	        }

	        return response;
	    }

	    
    // Returns "true" when the request passes, otherwise the message of the first failing rule.
    // Checks run in order: attachment types, fdId presence, then query keys or versions, then
    // subject and author, then the add rules, then template existence and author format. The
    // method can also set authorType on the request.
    public String requestValidation(final KmsMultidoctainRequest request,final String mode)throws Exception {
        attachmentProcessor.checkAttachmentType(request.getAttachmentForms());
       
        if("update".equals(mode) || "newEdit".equals(mode) || "delete".equals(mode)){
            String fdId = request.getFdId();
            if(StringUtil.isNull(fdId)){
                return "fdId不能为空！";
            }
        }
    	
    	// Counts empty search keys; the query is refused only when fdId, docSubject and
    	// docCategory are all empty, so any one key is enough.
    	if("query".equals(mode)){
    		Integer num = 0;
    		 String fdId = request.getFdId();
             if(StringUtil.isNull(fdId)){
            	 num++;
             }
             String docSubject = request.getDocSubject();
             if(StringUtil.isNull(docSubject)){
            	 num++;
             }
             String docCategory = request.getDocCategory();
             if(StringUtil.isNull(docCategory)){
            	 num++;
             }
    		if(num == 3){
    			return "查询参数不能为空！";
    		}else{
    			return "true";
    		}
    	}else if("newEdit".equals(mode)){
    		String fdId = request.getFdId();
    		String docMainVersion = request.getDocMainVersion();
    		// Rejects the request when the lookup finds no document, or when the document found
    		// already has docOriginDoc set.
    		KmsMultidocKnowledge kmsMultidocKnowledge = (KmsMultidocKnowledge)getMainService().findByPrimaryKey(fdId, null, true);
    		if(kmsMultidocKnowledge == null){
    			return "未找到对应文档，请检查fdId是否正确";
    		}
    		if(kmsMultidocKnowledge.getDocOriginDoc() != null){
    			return "该文档已有新版本！";
    		}
        	//判断主版本号
    		String vType = "";//1：主版本号相同，需判断辅版本号
    		// vType becomes "1" only when the new main version equals the stored one, and then the
    		// auxiliary version must be strictly greater. Example with stored 2.3: requests 2.3
    		// and 2.2 fail and 2.4 passes. 3.0 passes because its auxiliary version is not
    		// compared, and 1.9 fails.
    		Long oDocMainVersion = kmsMultidocKnowledge.getDocMainVersion();
        	Long oDocAuxiVersion = kmsMultidocKnowledge.getDocAuxiVersion();
        	String nVersion = oDocMainVersion+"."+oDocAuxiVersion;
    		if(StringUtil.isNull(docMainVersion)){
    			return "docMainVersion不能为空！";
    		}else{
    			// Non-numeric text makes Long.valueOf throw NumberFormatException, which leaves
    			// this method and reaches the endpoint's generic exception branch.
    			Long nmv = Long.valueOf(docMainVersion);
    			if(nmv < oDocMainVersion){
    				return "docMainVersion值过低，当前版本为："+nVersion;
    			}else if(nmv.equals(oDocMainVersion)){
    				vType = "1";
    			}
    		}
    		String docAuxiVersion = request.getDocAuxiVersion();
    		if(StringUtil.isNull(docAuxiVersion)){
    			return "docAuxiVersion不能为空！";
    		}else{
    			Long nAv = Long.valueOf(docAuxiVersion);
    			if("1".equals(vType)){
    				if(nAv <= oDocAuxiVersion){
    					return "docAuxiVersion值过低或重复，当前版本为："+nVersion;
    				}
    			}
    		}
    	}
        
        if("update".equals(mode) || "newEdit".equals(mode)){
            String docSubject = request.getDocSubject();
            String fdId = request.getFdId();
            if(StringUtil.isNotNull(docSubject)){
                // Length is counted in bytes of the platform default charset, not in characters;
                // under UTF-8, for instance, 67 Chinese characters take 201 bytes and are
                // rejected.
                Integer subL = docSubject.getBytes().length;
                if(subL > 200){
                    return "docSubject长度不能大于200英文字符";
                }
                // Ids excluded from the uniqueness query are the document itself and, for a new
                // edition, every document whose docOriginDoc is this one, so these may keep the
                // same subject.
                List<String> list = new ArrayList<>();
                //判断主题是否唯一,排除修改和新版本
                list.add(fdId);
                if("newEdit".equals(mode)){
                	list.addAll(this.getNewEditById(fdId));
                }
                if (!this.checkSubjectIsUnique(docSubject,list)) {
                    return "docSubject已存在！";
                }
            }
            //判断是否有author
            String authorType = request.getAuthorType();
            // On update or new edition, an authorType requires an author; with no authorType but
            // an author given, authorType is set to "1".
            String author = request.getDocAuthor();
            if(StringUtil.isNotNull(authorType)){
            	if(StringUtil.isNull(author)){
        			return "docAuthor不能为空！";
        		}
            }else if(StringUtil.isNull(authorType)){
            	if(StringUtil.isNotNull(author)){
            		request.setAuthorType("1");
            	}
            }
        }
        if("add".equals(mode)){
            String docSubject = request.getDocSubject();
            if(StringUtil.isNull(docSubject)){
                return "docSubject不能为空！";
            }else{
                Integer subL = docSubject.getBytes().length;
                if(subL > 200){
                    return "docSubject长度不能大于200英文字符";
                }
				// Passing null skips the id exclusion, so any existing document with this subject
				// blocks the add.
				if (!this.checkSubjectIsUnique(docSubject,null)) {
	    			return "docSubject已存在";
				}
            }
            String docCategory = request.getFdDocTemplateId();
            if(StringUtil.isNull(docCategory)){
                return "fdDocTemplateId不能为空！";
            }
            String docCreatorId = request.getFdDocCreator();
            if(StringUtil.isNull(docCreatorId)){
                return "fdDocCreator不能为空！";
            }
            
            //判断是否有authorType
            //判断是否有author
            String authorType = request.getAuthorType();
            String author = request.getDocAuthor();
        	// On add, an empty authorType becomes "1" even without an author; only authorType "2"
        	// demands a docAuthor.
        	if(StringUtil.isNull(authorType)){
        		request.setAuthorType("1");
        	}else if ("2".equals(authorType)) {
    			if (StringUtil.isNull(author)) {
    				return "docAuthor不能为空！";
    			}
    		}
        }
        if( !"delete".equals(mode)){
            //判断所属分类是否存在
            String docCategory = request.getFdDocTemplateId();
            if(StringUtil.isNotNull(docCategory)){
            	// checkCategoryIsUnique returns true when no category matches, so true here means
            	// the template id does not exist.
            	boolean categoryUnique = this.checkCategoryIsUnique(docCategory,"fdId");
            	if(categoryUnique){
            		return "fdDocTemplateId不存在！";
            	}
            }
            
            //判断作者author格式是否有误
            String author = request.getDocAuthor();
            if(StringUtil.isNotNull(author)){
	            // Accepts one or more of: CJK unified and compatibility ideographs, word
	            // characters, underscore, hyphen, dot and semicolon. So "ab;cd" passes, while a
	            // space or a comma fails.
	            String regx =  "^[\\u4E00-\\u9FA5\\uF900-\\uFA2D\\w\\_\\-\\.\\;]+$";
	            boolean isMatch = Pattern.matches(regx, author); 
	            if (!isMatch) { 
	            	return "author只能填写中文、字母、数字以及符号(_-.)";
	            }
            }
            
        }

        return "true";
    }
   
    // Selects only the fdId column of documents whose docOriginDoc points to mainId;
    // requestValidation adds the raw List to its exclusion list.
    public List getNewEditById(final String mainId) throws Exception{
    	HQLInfo hql = new HQLInfo();
    	hql.setSelectBlock("kmsMultidocKnowledge.fdId");
		hql.setWhereBlock("kmsMultidocKnowledge.docOriginDoc.fdId = :mainId");
		hql.setParameter("mainId", mainId);
		return getMainService().findList(hql);
    }

    // Returns false if any document has exactly this subject, ignoring the ids in nValue when it
    // is not null; findFirstOne suffices because only existence matters.
    public boolean checkSubjectIsUnique(final String value, List<String> nValue) throws Exception {
		HQLInfo hql = new HQLInfo();
		String whereBlock = "1=1 and kmsMultidocKnowledge.docSubject = :value";
		if(nValue != null){
			whereBlock = whereBlock + " and kmsMultidocKnowledge.fdId not in (:nValue)";
			hql.setParameter("nValue", nValue);
		}
		hql.setWhereBlock(whereBlock);
		hql.setParameter("value", value);
		Object obj = getMainService().findFirstOne(hql);
		if (obj != null) {
			return false;
		}

		return true;
	}
	
	// Queries KmsKnowledgeCategory rather than documents by setting the model name. params is
	// pasted into the HQL as the property name (only "fdId" is passed here) and value is bound.
	// Returns true when nothing is found.
	public boolean checkCategoryIsUnique(final String value, final String params) throws Exception {
		HQLInfo hql = new HQLInfo();
		String whereBlock = "1=1 and kmsKnowledgeCategory."+params+" = :value";
		hql.setWhereBlock(whereBlock);
		hql.setParameter("value", value);
		hql.setModelName(KmsKnowledgeCategory.class.getName());
		Object obj = getMainService().findFirstOne(hql);
		if (obj != null) {
			return false;
		}

		return true;
	}
}
