/*
 * Serves the binary attachments of kmaps documents and templates. Upload handlers read the whole
 * raw request body into memory and store it as an attachment, either by adding it or by replacing
 * the first one already linked to the document. The download handler streams a stored attachment
 * by its id. If no attachment has that id, it falls back to the text content of the kmaps main
 * document with that id. The main-document service is fetched lazily and cached in a field, while
 * attachment operations go through the inherited getServiceImp.
 */
package com.selnotix.kmss.kms.kmaps.actions;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.kms.kmaps.model.KmsKmapsMain;
import com.selnotix.kmss.kms.kmaps.model.KmsKmapsTemplate;
import com.selnotix.kmss.kms.kmaps.service.IKmsKmapsMainService;
import com.selnotix.kmss.sys.attachment.actions.SysAttMainAction;
import com.selnotix.kmss.sys.attachment.io.IOUtil;
import com.selnotix.kmss.sys.attachment.model.SysAttMain;
import com.selnotix.kmss.util.FileMimeTypeUtil;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

public class KmsKmapsAttMainAction extends SysAttMainAction {

	protected IKmsKmapsMainService kmsKmapsMainService;
	
	/**
	 * Looks up the bean only while the field is still null and then reuses it; the request
	 * argument is not consulted.
	 */
	protected IKmsKmapsMainService getKmsKmapsMainServiceImp(
			HttpServletRequest request) {
		if (kmsKmapsMainService == null) {
			kmsKmapsMainService = (IKmsKmapsMainService) getBean("kmsKmapsMainService");
		}
		return kmsKmapsMainService;
	}
	
	
	
	public ActionForward saveAtt(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		KmssMessages messages = new KmssMessages();
		// 添加附件信息
		try {
			System.out.println("你好，添加附件中，请稍等......");
			String fdModelId=request.getParameter("fdModelId");
			if (StringUtil.isNotNull(fdModelId)) {
				HQLInfo hqlInfo = new HQLInfo();
				
				// Limiting the model name to the KmsKmapsMain class keeps attachments of other
				// models that share the same id out of the match.
				String whereBlock = "sysAttMain.fdModelId = :fdModelId and sysAttMain.fdModelName = 'com.selnotix.kmss.kms.kmaps.model.KmsKmapsMain'";
				
				hqlInfo.setParameter("fdModelId", fdModelId);
				hqlInfo.setWhereBlock(whereBlock);
				
				List li = getServiceImp(request).findList(hqlInfo);
				
				// 读取请求体内容
				InputStream bufin = request.getInputStream();
		        // The body is buffered fully so that the same bytes can go to either the add
		        // branch or the update branch.
		        ByteArrayOutputStream baOut = new ByteArrayOutputStream();
		        transform(bufin, baOut);
		        baOut.close();
		        bufin.close();
		        byte[] content = baOut.toByteArray();
					
					// A transient model carrying only the id is enough to tell addSingleAttachment
					// which document owns the file.
					KmsKmapsMain kmsKmapsMainModel = new KmsKmapsMain();
					kmsKmapsMainModel.setFdId(fdModelId);
					// 没有附件时新增，否则更新已有附件
				if (li.size()==0) {
					this.getServiceImp(request).addSingleAttachment(kmsKmapsMainModel,
							"attachment", content,
							fdModelId+".kvs", "attachment");
				}
				else{
					
						// If several attachments match, only the first one returned by findList is
						// overwritten.
						SysAttMain attMain = (SysAttMain) li.get(0);
						ByteArrayInputStream newIn = new ByteArrayInputStream(
								content);
						attMain.setInputStream(newIn);
						// On a fresh ByteArrayInputStream, available() equals content.length, so
						// fdSize holds the byte count.
						attMain.setFdSize((double) newIn.available());
						
						IOUtils.closeQuietly(bufin);
						getServiceImp(request).update(
								attMain);
					
				}
					
					
			}
		} catch (Exception e) {
			// The error is recorded and then rethrown, so the caller still sees the failure.
			messages.addError(e);
			throw e;
		}

		return null;
	}
	
	
	
	/**
	 * Wraps any exception from IOUtil.write in a RuntimeException so callers need not declare it;
	 * the caller closes both streams.
	 */
	public static void transform(InputStream ips,OutputStream ops) {   
    	
        try {
        	
			IOUtil.write(ips, ops);
			
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	
	public ActionForward updateAtt(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		KmssMessages messages = new KmssMessages();
		try {
			System.out.println("你好，更新附件中，请稍等......");
			
		} catch (Exception e) {
			messages.addError(e);
		}

		return null;
	}
	
	
	//下载
		public ActionForward download(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
			KmssMessages messages = new KmssMessages();
			try {
				System.out.println("你好，下载，请稍等......");

				// 定义系统附件模型，用于查询并下载内容
				SysAttMain attMain = null;
				// This one parameter is tried first as an attachment primary key and then as a
				// kmaps main document id.
				String fdModelId=request.getParameter("fdModelId");//得到附件ID
				boolean IsNewOrOldFlag = true;
				// A blank id returns at once and writes nothing to the response.
				if(!StringUtil.isNotNull(fdModelId)){
					return null;
				}
				
				// 根据id获取附件
				SysAttMain sysAttMain=(SysAttMain) getServiceImp(request).findByPrimaryKey(fdModelId, null, true);
				if(sysAttMain != null){
					
					attMain = sysAttMain;
					OutputStream out = response.getOutputStream();
					// 获取输出类型
					String fileContentType = FileMimeTypeUtil.getContentType(attMain.getFdFileName());
					if(StringUtil.isNull(fileContentType)){
						fileContentType = attMain.getFdContentType();
					}
					response.setContentType(fileContentType);
					// URLEncoder turns spaces into '+', so they are rewritten to %20 for the RFC
					// 5987 filename* form, e.g. "my map.kvs" becomes "my%20map.kvs".
					response.setHeader("Content-Disposition", "attachment;filename*=UTF-8''" + URLEncoder.encode(attMain.getFdFileName(), "UTF-8").replace("+", "%20"));
				// 输出内容
					getServiceImp(request).findData(attMain.getFdId(), out);
					return null;
				}else{//没有获取到附件，读取主文档
					
					KmsKmapsMain kmaps = (KmsKmapsMain) getKmsKmapsMainServiceImp(request)
									.findByPrimaryKey(fdModelId);
					// The document content is written only when ModelUtil.isModelMerge accepts the
					// loaded document.
					if (ModelUtil.isModelMerge(kmaps)) {
						String content = kmaps.getDocContent();
						
						if(StringUtil.isNotNull(content)){
							IsNewOrOldFlag = false;
							// The encoding must be set before getWriter is called, otherwise the
							// writer ignores it.
							response.setCharacterEncoding("UTF-8");
							response.getWriter().print(content);
						}
						return null;
					}
					
				}

				
			} catch (Exception e) {
				// Exceptions are kept in the local messages object and not rethrown, so the method
				// still returns null.
				messages.addError(e);
			}
			return null;
		}
	
	
	
	//附件上传
		public ActionForward uploading(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
			KmssMessages messages = new KmssMessages();
			// 添加附件信息
			try {
				 String fdModelId=request.getParameter("fdModelId");
				 String templateId=request.getParameter("templateId");
					IBaseModel model=null;
					// At least one id is required, and when both are given fdModelId wins and the
					// attachment goes to a main document instead of a template.
					if(StringUtil.isNotNull(fdModelId) || StringUtil.isNotNull(templateId)){
						InputStream bufin = request.getInputStream();
				        ByteArrayOutputStream baOut = new ByteArrayOutputStream();
				        transform(bufin, baOut);
				        baOut.close();
				        bufin.close();
				        byte[] content = baOut.toByteArray();
						
						String path=null;
						if(StringUtil.isNotNull(fdModelId)){
							
							model = new KmsKmapsMain();
							model.setFdId(fdModelId);
							
						}else{
							
							model = new KmsKmapsTemplate();
							model.setFdId(templateId);
							
						}
						
						// The model id also serves as the stored file name, and the returned path
						// is used to build the reply.
						path=this.getServiceImp(request).addAttachment(model, "attachment", content,  model.getFdId(), "attachment");
							
						// The last 32 characters of the returned path are taken as the attachment
						// id, so a shorter path would throw StringIndexOutOfBoundsException.
						PrintWriter out = response.getWriter();
						
						 // 取路径末尾32位作为附件ID
						 path=path.substring(path.length()-32, path.length());
						
						 String url=request.getRequestURI();
					        // Strips the context path so the reply is relative to the application,
					        // e.g. context "/app" and URI "/app/kms/kmaps/a.do" give
					        // "/kms/kmaps/a.do".
					        if(url.indexOf(request.getContextPath())!=-1)
					        {
					        url=url.substring(request.getContextPath().length(), url.length());
					        
					        
					        }
					 
						 // The reply is a link that the download method above resolves by looking
						 // up the attachment id.
						 path=url+"?method=download&fdModelId="+path;
						  
						
						
						out.print(path);
				}

			} catch (Exception e) {
				e.printStackTrace();
				messages.addError(e);
				throw e;
			}
			return null;

		}

}
