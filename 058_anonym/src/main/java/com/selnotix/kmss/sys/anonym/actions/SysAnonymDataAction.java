/*
 * Serves anonymous, public-facing views of records and attachments: lists, single records,
 * attachment viewer pages, attachment streams and downloads. A source model name comes from the
 * request or from a stored SysAnonymMain record. That name is looked up in the plugin registry
 * from SysAnonymPluginUtil.getSourceModelExts(), which supplies targetModelName, listUrl, viewUrl
 * and semicolon-separated formatKeys. When the target is the SysAnonymCommon model, CommonDataBean
 * builds the data; otherwise the Spring bean named by the target registry's dataBean entry does.
 * Results are stored as request attributes and the request is forwarded to a JSP or to the
 * registered URL. Attachment methods first require the attachment's model name to contain
 * "sys.anonym".
 */
package com.selnotix.kmss.sys.anonym.actions;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.NoRecordException;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.sys.anonym.base.data.IBaseDataBean;
import com.selnotix.kmss.sys.anonym.constants.SysAnonymConstant;
import com.selnotix.kmss.sys.anonym.context.AnonymContext;
import com.selnotix.kmss.sys.anonym.data.AnonymExtForm;
import com.selnotix.kmss.sys.anonym.data.CommonDataBean;
import com.selnotix.kmss.sys.anonym.forms.SysAnonymCommonForm;
import com.selnotix.kmss.sys.anonym.model.SysAnonymCommon;
import com.selnotix.kmss.sys.anonym.model.SysAnonymMain;
import com.selnotix.kmss.sys.anonym.service.ISysAnonymCommonService;
import com.selnotix.kmss.sys.anonym.service.ISysAnonymMainService;
import com.selnotix.kmss.sys.anonym.util.SysAnonymPluginUtil;
import com.selnotix.kmss.sys.anonym.util.SysAnonymUtil;
import com.selnotix.kmss.sys.attachment.actions.SysAttMainAction;
import com.selnotix.kmss.sys.attachment.io.IOUtil;
import com.selnotix.kmss.sys.attachment.model.SysAttMain;
import com.selnotix.kmss.sys.attachment.service.ISysAttMainCoreInnerService;
import com.selnotix.kmss.sys.attachment.util.AttImageUtils;
import com.selnotix.kmss.sys.attachment.util.SysAttViewerUtil;
import com.selnotix.kmss.sys.filestore.location.interfaces.ISysFileLocationDirectService;
import com.selnotix.kmss.sys.filestore.location.util.SysFileLocationUtil;
import com.selnotix.kmss.sys.filestore.model.SysAttFile;
import com.selnotix.kmss.sys.filestore.model.SysFileViewerParam;
import com.selnotix.kmss.sys.filestore.util.SysFileStoreUtil;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.log.util.oper.UserOperContentHelper;
import com.selnotix.kmss.sys.portal.util.PortalUtil;
import com.selnotix.kmss.sys.portal.util.SysPortalInfo;
import com.selnotix.kmss.util.FileMimeTypeUtil;
import com.selnotix.kmss.util.HQLHelper;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;
import com.sunbor.web.tag.Page;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Overrides getServiceImp and changeFindPageHQLInfo from ExtendAction, so the base class's service
 * and paging hooks are bound to SysAnonymMain here.
 */
public class SysAnonymDataAction extends ExtendAction {

	private static final Logger logger = LoggerFactory.getLogger(SysAnonymDataAction.class);

	/**
	 * Attachment service, looked up by bean name the first time getSysAttMainService runs and
	 * reused afterwards.
	 */
	protected ISysAttMainCoreInnerService sysAttMainService;

	protected ISysAnonymMainService sysAnonymMainService;

	/**
	 * Set by getSysAnonymCommonServiceImp. dataCommonList reads this field directly in its
	 * conversion loop, but only after its findPage call has gone through that getter, so the field
	 * is filled by then.
	 */
	protected ISysAnonymCommonService sysAnonymCommonService;

	/**
	 * Performs the lookup only while the field is null; later calls return the cached instance.
	 */
	protected ISysAttMainCoreInnerService getSysAttMainService() {
		if (sysAttMainService == null) {
			sysAttMainService = (ISysAttMainCoreInnerService) getBean(
					"sysAttMainService");
		}
		return sysAttMainService;
	}

	/**
	 * Narrows the inherited return type to ISysAnonymMainService, so callers can use
	 * findByPrimaryKey and getServiceImpByModelName without casting.
	 */
	@Override
	protected ISysAnonymMainService getServiceImp(
			HttpServletRequest request) {
		if (sysAnonymMainService == null) {
            sysAnonymMainService = (ISysAnonymMainService) getBean(
                    "sysAnonymMainService");
        }
		return sysAnonymMainService;
	}

	protected ISysAnonymCommonService getSysAnonymCommonServiceImp() {
		if (sysAnonymCommonService == null) {
			sysAnonymCommonService = (ISysAnonymCommonService) getBean(
					"sysAnonymCommonService");
		}
		return sysAnonymCommonService;
	}

	/**
	 * Builds a JSON array for a list page and forwards the request, so the method returns null.
	 * The formatKey parameter defaults to "defaultList", and fdModelName selects which data bean
	 * fills "result".
	 */
	public ActionForward dataList(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		RequestContext requestContext = new RequestContext(request);
		String formatKey = requestContext.getParameter("formatKey");
		String fdModelName = requestContext.getParameter("fdModelName");
		Boolean isCustomAnonym = false;
		// Without a formatKey, every parameter except "method" is rebuilt into a query string for
		// the page. For example, method=dataList&fdModelName=X&page=2 becomes
		// "&fdModelName=X&page=2".
		if (StringUtil.isNull(formatKey)) {
	        formatKey = "defaultList";
            Enumeration<String> names = request.getParameterNames();
            StringBuffer queryString = new StringBuffer();
            while(names.hasMoreElements()) {
                String name = names.nextElement();
                if (!"method".equals(name)) {
                    queryString.append(new StringBuilder("&").append(name).append("=").append(request.getParameter(name)).toString());
                }
            }
            request.setAttribute("queryString", queryString.toString());
		}
		requestContext.setAttribute("formatKey", formatKey);
		String commonModelName = "com.selnotix.kmss.sys.anonym.model.SysAnonymCommon";
		String targetModelName = null;
		JSONArray result = null;
		String listUrl = null;
		// A registered source model whose targetModelName is not the common model is handled as
		// custom; without fdModelName the common bean is always used.
		if (StringUtil.isNotNull(fdModelName)) {
            Map<String, String> sourceProps = (Map) SysAnonymPluginUtil.getSourceModelExts().get(fdModelName);
            targetModelName = sourceProps.get("targetModelName");
            listUrl = sourceProps.get("listUrl");
            if (!commonModelName.equals(targetModelName)) {
                isCustomAnonym = true;
                Map<String, String> targetProps = (Map) SysAnonymPluginUtil.getAllTargetModelName().get(targetModelName);
                String dataBean = targetProps.get("dataBean");
                // The custom data bean is resolved by the name stored under "dataBean" in the
                // target registry entry for targetModelName.
                IBaseDataBean businessDataBean = (IBaseDataBean) SpringBeanUtil.getBean(dataBean);
                result = businessDataBean.getAnonymJSONArray(requestContext);
            } else {
                CommonDataBean commonDataBean = (CommonDataBean) SpringBeanUtil.getBean("commonDataBean");
                result = commonDataBean.getAnonymJSONArray(requestContext);
            }
        } else {
            CommonDataBean commonDataBean = (CommonDataBean) SpringBeanUtil.getBean("commonDataBean");
            result = commonDataBean.getAnonymJSONArray(requestContext);
        }
        // "result" is set before dispatching, so every JSP below can read the array.
        request.setAttribute("result", result);
		// Dispatch order: a custom model must have a listUrl and goes there. Next, "defaultList"
		// with a listUrl goes there. A listUrl combined with a key outside the default list keys
		// also goes there. A non-default key without a listUrl throws. Any remaining case renders
		// commonList.jsp. For example, no fdModelName plus a key present in
		// getDefaultListFormatKeys() falls through to commonList.jsp.
		if (isCustomAnonym) {
            if (!StringUtil.isNotNull(listUrl)) {
                throw new Exception("自定义匿名模型,listUrl不能为空!");
            }
            request.getRequestDispatcher(listUrl).forward(requestContext.getRequest(), response);
        } else if ("defaultList".equals(formatKey) && StringUtil.isNotNull(listUrl)) {
            request.getRequestDispatcher(listUrl).forward(requestContext.getRequest(), response);
        } else if (StringUtil.isNotNull(listUrl) && !SysAnonymConstant.getDefaultListFormatKeys().containsKey(formatKey)) {
            request.getRequestDispatcher(listUrl).forward(requestContext.getRequest(), response);
        } else if (!SysAnonymConstant.getDefaultListFormatKeys().containsKey(formatKey)) {
            throw new Exception("公共匿名模型未定义此数据格式!");
        } else {
            request.getRequestDispatcher("/sys/anonym/dataview/commonList.jsp").forward(requestContext.getRequest(), response);
        }
		return null;
	}

	/**
	 * Single-record counterpart of dataList. A missing fdId throws, and a fdId with no
	 * SysAnonymMain record forwards to "result" with a message. The fdModelName parameter is
	 * replaced by the model name stored on the record.
	 */
	public ActionForward dataView(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		KmssMessages messages = new KmssMessages();
		RequestContext requestContext = new RequestContext(request);
		String fdId = requestContext.getParameter("fdId");
		String formatKey = requestContext.getParameter("formatKey");
		String fdModelName = requestContext.getParameter("fdModelName");
		Boolean isCustomAnonym = false;
		if (StringUtil.isNotNull(fdId)) {
			if (StringUtil.isNull(formatKey)) {
	            formatKey = "defaultView";
	        }
			SysAnonymMain sysAnonymMain = (SysAnonymMain) getServiceImp(
					request).findByPrimaryKey(fdId);
			if (sysAnonymMain == null) {
	            request.setAttribute("message", "没有找到匿名信息记录!");
	            return getActionForward("result", mapping, form, request, response);
	        }
	        request.setAttribute("sysAnonymMain", sysAnonymMain);
            // The stored model name, not the request parameter, decides which registry entry and
            // data bean serve the record.
            fdModelName = sysAnonymMain.getFdModelName();
			requestContext.setAttribute("formatKey", formatKey);
		    String commonModelName = "com.selnotix.kmss.sys.anonym.model.SysAnonymCommon";
		    String targetModelName = null;
		    JSONObject result = null;
		    String viewUrl = null;
            Map<String, String> sourceProps = (Map) SysAnonymPluginUtil.getSourceModelExts().get(fdModelName);
            targetModelName = sourceProps.get("targetModelName");
            viewUrl = sourceProps.get("viewUrl");
            if (!commonModelName.equals(targetModelName)) {
                isCustomAnonym = true;
                Map<String, String> targetProps = (Map) SysAnonymPluginUtil.getAllTargetModelName().get(targetModelName);
                String dataBean = targetProps.get("dataBean");
                IBaseDataBean businessDataBean = (IBaseDataBean) SpringBeanUtil.getBean(dataBean);
                result = businessDataBean.getAnonymJSONObject(requestContext);
            }else {
            	CommonDataBean commonDataBean = (CommonDataBean) SpringBeanUtil.getBean("commonDataBean");
                result = commonDataBean.getAnonymJSONObject(requestContext);
			}
		    request.setAttribute("result", result);
		    // Read from the "sysAnonymCommon" request attribute, which this method itself never
		    // sets. The default-view branches below read its fdDelete and fdStatus.
		    SysAnonymCommonForm sysAnonymCommonForm = (SysAnonymCommonForm)request.getAttribute("sysAnonymCommon");
		    // Same dispatch order as dataList, but using viewUrl, "defaultView" and
		    // getDefaultViewFormatKeys(). The two branches that go to viewUrl for the common model
		    // also gate on the form's state.
		    if (isCustomAnonym) {
	            if (!StringUtil.isNotNull(viewUrl)) {
	                throw new Exception("自定义匿名模型,viewUrl不能为空!");
	            }
	            request.getRequestDispatcher(viewUrl).forward(requestContext.getRequest(), response);
	        } else if ("defaultView".equals(formatKey) && StringUtil.isNotNull(viewUrl)) {
	        	// A form with fdDelete or fdStatus equal to 0 is treated as a missing record. A
	        	// noRecord message is saved and the "failure" forward is returned instead of the
	        	// view.
	        	if (sysAnonymCommonForm.getFdDelete() == 0 || sysAnonymCommonForm.getFdStatus() == 0) {
		            messages.addMsg(new KmssMessage("errors.noRecord"));
		            KmssReturnPage.getInstance(request).addMessages(messages).save(request);
		            return getActionForward("failure", mapping, form, request, response);
		        }
		        request.setAttribute("sysAnonymCommonForm", sysAnonymCommonForm);
		        request.getRequestDispatcher(viewUrl).forward(requestContext.getRequest(), response);
	        } else if (StringUtil.isNotNull(viewUrl) && !SysAnonymConstant.getDefaultViewFormatKeys().containsKey(formatKey)) {
	        	if (sysAnonymCommonForm.getFdDelete() == 0 || sysAnonymCommonForm.getFdStatus() == 0) {
		            messages.addMsg(new KmssMessage("errors.noRecord"));
		            KmssReturnPage.getInstance(request).addMessages(messages).save(request);
		            return getActionForward("failure", mapping, form, request, response);
		        }
		        // Exposes the same attribute object under the name "sysAnonymCommonForm" for the
		        // view page.
		        request.setAttribute("sysAnonymCommonForm", request.getAttribute("sysAnonymCommon"));
		        request.getRequestDispatcher(viewUrl).forward(requestContext.getRequest(), response);
	        } else if (!SysAnonymConstant.getDefaultViewFormatKeys().containsKey(formatKey)) {
	            throw new Exception("公共匿名模型未定义此数据格式!");
	        } else {
	            request.getRequestDispatcher("/sys/anonym/dataview/commonView.jsp").forward(requestContext.getRequest(), response);
	        }
			return null;
		}else {
			throw new Exception("fdId不能为空!");
		}
	}

	/**
	 * True when any of the parameter names filekey, picthumb or filethumb is present, even with an
	 * empty value. view uses this to choose between streaming bytes and returning a viewer page.
	 */
	private boolean needPrintStream(HttpServletRequest request){
		if (!request.getParameterMap().containsKey("filekey") && !request
				.getParameterMap().containsKey("picthumb")
				&& !request.getParameterMap()
				.containsKey("filethumb")) {
			return false;
		}
			return true;
	}

	/**
	 * 附件查看
	 */
	public ActionForward view(ActionMapping mapping, ActionForm form,
	                          HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		// Both conversion flags are read once up front. attConvertEnable controls queuing, and the
		// HTML flag is passed on to converter selection.
		boolean attConvertEnable = SysFileStoreUtil.isAttConvertEnable();
		boolean oldConvertSuccessUseHTMLView = SysFileStoreUtil.isOldConvertSuccessUseHTML();
		// The streams are declared outside the try so that both the catch and the finally can
		// close them.
		InputStream in = null;
		OutputStream out = null;

		try {
			String viewerPath = "";
			String fdAttMainId = request.getParameter("fdId");

			request.setAttribute("fdId", fdAttMainId);
			request.setAttribute("fullContextPath", ResourceUtil.getKmssConfigString("kmss.urlPrefix"));

			SysAttMain sysAttMain = (SysAttMain) getSysAttMainService().findByPrimaryKey(fdAttMainId);
			// Access rule: the attachment must exist and its model name must contain "sys.anonym"
			// (indexOf returns -1 when absent). Anything else gets the not-ok page with a
			// permission message.
			if (sysAttMain == null || StringUtil.isNull(sysAttMain.getFdModelName()) ||
					sysAttMain.getFdModelName().indexOf("sys.anonym") <= -1) {
				request.setAttribute("msg", "您没有查看当前附件的相关权限！！！");
				return new ActionForward(
						"/sys/anonym/dataview/attachment/viewer/attconvertconfig_not_ok.jsp");
			}

			// Records the attachment id and file name in the operation log only when logging is
			// enabled for Action_Find on SysAttMain.
			if (UserOperHelper.allowLogOper("Action_Find", SysAttMain.class.getName())) {
				UserOperContentHelper.putAdd(sysAttMain.getFdId(), sysAttMain.getFdFileName(),
						SysAttMain.class.getName());
			}

			// 缓存协商，命中时直接返回
			String contentType = sysAttMain.getFdContentType();
			if (AttImageUtils.cacheConsulation(request, response, contentType,
					sysAttMain.getFdFileName())) {
				return null;
			}

			// Converters are chosen by file extension and owning model. They later decide both
			// whether a reader exists and which viewer path is used.
			List<SysFileStoreUtil.FileConverter> fileConverters =
					SysFileStoreUtil.getFileConverters(SysAttViewerUtil.getExtName(sysAttMain.getFdFileName()),
							sysAttMain.getFdModelName(), oldConvertSuccessUseHTMLView);

			List<SysFileViewerParam> convertedParamsList =
					SysAttViewerUtil.getConvertedParams(sysAttMain);

			// Without any stream parameter, the method answers with a viewer page forward instead
			// of bytes.
			if (!needPrintStream(request)) {

				// Queues the attachment for conversion on each page request while conversion is
				// enabled.
				if (attConvertEnable) {
					SysAttViewerUtil.addQueue(sysAttMain);
				}

				// No reader is found when the file is not a picture and has no converted output,
				// or when no converter matches and the content type is not video. For example, a
				// non-picture file with an empty converted list ends here.
				if((!SysAttViewerUtil.isPicAtt(sysAttMain) && (convertedParamsList == null || convertedParamsList.size() == 0))
						|| (fileConverters.size() == 0 && !contentType.contains("video"))){
					request.setAttribute("msg", "没有找到打开该附件相关的阅读器！！");
					return new ActionForward(
							"/sys/anonym/dataview/attachment/viewer/attconvertconfig_not_ok.jsp");
				}

				viewerPath = SysAttViewerUtil.getViewerPath(sysAttMain,
						convertedParamsList, fileConverters, request);
				if (StringUtil.isNotNull(viewerPath)) {
					// Moves the viewer under the anonymous tree. For example,
					// "/sys/attachment/viewer/x.jsp" becomes
					// "/sys/anonym/dataview/attachment/viewer/x.jsp". fdKey is lower-cased for the
					// page.
					viewerPath = viewerPath.replace("/sys/attachment/", "/sys/anonym/dataview/attachment/");
					request.setAttribute("fdKey", sysAttMain.getFdKey().toLowerCase());
					request.setAttribute("fdModelName", sysAttMain.getFdModelName());
					return new ActionForward(viewerPath);
				}
				// An empty viewer path with readers available is reported as conversion still in
				// progress.
				request.setAttribute("msg", "附件转换中，请稍后再查看！！");
				return new ActionForward(
						"/sys/anonym/dataview/attachment/viewer/attconvertconfig_not_ok.jsp");

			} else {
				String fileThumb = request.getParameter("filethumb");
				String picThumb = request.getParameter("picthumb");
				String fileKey = request.getParameter("filekey");

				// The converter key comes from a request attribute, not a parameter. It falls back
				// to "" so the swf check below never sees null.
				String converterKey = request.getAttribute("converterKey") != null ?
						request.getAttribute("converterKey").toString() : "";
				out = response.getOutputStream();
				String referer = request.getHeader("referer");
				// A stream request without a Referer header is redirected to view with only fdId.
				// That URL carries no stream parameters, so it resolves to the viewer page.
				if (StringUtil.isNull(referer)) {
					StringBuffer newUrl = new StringBuffer(request.getRequestURL());
					newUrl.append("?method=view&fdId=").append(request.getParameter("fdId"));
					response.sendRedirect(newUrl.toString());
					return null;
				}
				// Content type: a picture thumbnail uses the MIME type derived from the file name.
				// Otherwise a filekey containing "cad" is served as PNG, and any converter key
				// without "swf" is served as UTF-8 HTML.
				if (StringUtil.isNotNull(picThumb)) {
					String mime = FileMimeTypeUtil
							.getContentType(sysAttMain.getFdFileName());
					response.setContentType(mime);
				} else {
					if (StringUtil.isNotNull(fileKey) && fileKey.toLowerCase().contains("cad")) {
						response.setContentType("image/png;charset=UTF-8");
					} else if (!converterKey.toLowerCase().contains("swf")) {
						response.setHeader("Content-type", "text/html;charset=UTF-8");
						response.setContentType("text/html;charset=UTF-8");
						response.setCharacterEncoding("UTF-8");
					}
				}

				// The storage location of the stored file decides which direct-link service
				// applies to thumbnails.
				SysAttFile attFile = getSysAttMainService()
						.getFile(fdAttMainId);
				ISysFileLocationDirectService directService = SysFileLocationUtil
						.getDirectService(attFile.getFdAttLocation());
				if (StringUtil.isNotNull(picThumb)) {
					if (directService.isSupportDirect(request.getHeader("User-Agent"))) {
						String fdPath = SysAttViewerUtil.getPicThumbPath(sysAttMain, picThumb);
						String fileName = sysAttMain.getFdFileName() + ".jpeg";
						viewDirect(request, response, fdPath, fileName, sysAttMain.getFdId());
						return null;
					}
					in = SysAttViewerUtil.getPicThumbStream(sysAttMain, request);
				}
				else if (StringUtil.isNotNull(fileThumb) && "yes".equals(fileThumb)) {
					// The file thumbnail is served only when filethumb equals "yes", and the
					// direct-link support check here passes an empty User-Agent.
					if (directService.isSupportDirect("")) {
						String fdPath = SysAttViewerUtil.getFileThumbPath(sysAttMain, convertedParamsList, fileConverters, request);
						String fileName = sysAttMain.getFdFileName() + ".jpeg";
						viewDirect(request, response, fdPath, fileName, sysAttMain.getFdId());
						return null;
					}
					in = SysAttViewerUtil.getFileThumbInputStream(sysAttMain,
							convertedParamsList, fileConverters, request);
				}
				else if (StringUtil.isNotNull(fileKey)) {
					in = SysAttViewerUtil.getConvertFileInputStream(sysAttMain, fileKey);
				}

				out = response.getOutputStream();

				// When no branch produced a stream, the response stays empty. This happens, for
				// example, with filethumb set to something other than "yes" and no filekey.
				if (in != null) {
					IOUtil.write(in, out);
				}

				return null;
			}

		} catch (Exception e) {
			// Failures are logged and answered with null rather than an error page, so the client
			// may receive a partial or empty body.
			logger.error("附件查看出错", e);
			streamClose(in, out);
			return null;
		} finally {
			// Runs after the catch as well, so streamClose can be called twice; it skips null
			// streams.
			streamClose(in, out);
		}

	}

	/**
	 * 重定向到文件的直连下载地址，路径为空时重定向到未转换图片
	 */
	private void viewDirect(HttpServletRequest request,
	                        HttpServletResponse response, String fdPath, String fileName,
	                        String fdMainId) throws Exception {
		// An empty thumbnail path redirects to the static unConverted.png placeholder under the
		// context path.
		if (StringUtil.isNull(fdPath)) {
			response.sendRedirect(request.getContextPath() + "/sys/attachment/viewer/resource/common/images/unConverted.png");
			return;
		}
		SysAttFile attFile = getSysAttMainService().getFile(fdMainId);
		ISysFileLocationDirectService directService = SysFileLocationUtil
				.getDirectService(attFile.getFdAttLocation());
		// The download URL is built from the stored path and file name. When it is empty, no
		// redirect is sent and the caller still returns null.
		String url = directService.getDownloadUrl(
				fdPath, fileName);
		if(StringUtil.isNotNull(url)){
			response.sendRedirect(SysAttViewerUtil.formatUrl(request, url));
		}
	}

	/**
	 * Input is closed before output inside one try, so an exception from closing input leaves
	 * output unclosed here. Errors are only logged at debug level. Assigning null only changes the
	 * local parameters.
	 */
	private void streamClose(InputStream in, OutputStream out) {
		try {
			if (in != null) {
				in.close();
				in = null;
			}
			if (out != null) {
				out.close();
				out = null;
			}
		} catch (Exception e) {
			logger.debug("流关闭错误，错误信息", e);
		}
	}

	/**
	 * 匿名附件下载
	 */
	public ActionForward downLoadAtt(ActionMapping mapping,
	                                 ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Applies the same "sys.anonym" model-name check as view, then hands the same request and
		// response to a fresh SysAttMainAction's download.
		String fdAttMainId = request.getParameter("fdId");
		request.setAttribute("fullContextPath", ResourceUtil.getKmssConfigString("kmss.urlPrefix"));
		SysAttMain sysAttMain = (SysAttMain) getSysAttMainService().findByPrimaryKey(fdAttMainId);
		if (sysAttMain == null || StringUtil.isNull(sysAttMain.getFdModelName()) ||
				sysAttMain.getFdModelName().indexOf("sys.anonym") <= -1) {
			return new ActionForward("/sys/anonym/dataview/attachment/viewer/attconvertconfig_not_ok.jsp");
		}
		return new SysAttMainAction().download(mapping, form, request, response);
	}

	public ActionForward dataCommonList(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Paged list of common records. Timing starts here and ends after the try. Every path ends
		// by returning the "failure" forward, including after a successful dispatch.
		TimeCounter.logCurrentTime("Action-list", true, getClass());
		KmssMessages messages = new KmssMessages();
		SysPortalInfo xpage = null;
		// A portal page of type "2" redirects to its own URL before any list work is done.
		xpage = PortalUtil.viewAnonymousPortalInfo(request);
		if ("2".equals(xpage.getPageType())) {
			response.sendRedirect(PortalUtil.formatUrl(request, xpage.getPageUrl()));
			return null;
		}
		AnonymContext anonymContext = new AnonymContext();
		try {
			String formatKey = request.getParameter("formatKey");
			if (StringUtil.isNull(formatKey)) {
	            formatKey = "defaultList";
	        }
			String fdModelName = request.getParameter("fdModelName");

			// A source model whose target is not the common model is handed entirely to
			// dataBusinessList.
			if (StringUtil.isNotNull(fdModelName)) {
				Map<String, String> sourceProps = (Map) SysAnonymPluginUtil.getSourceModelExts().get(fdModelName);
				String targetModelName = sourceProps.get("targetModelName");
				if (!"com.selnotix.kmss.sys.anonym.model.SysAnonymCommon".equals(targetModelName)) {
					return dataBusinessList(mapping, form, request, response);
				}
				List<String> formatKeys = null;
				// formatKeys is split on ";". For example, "hot;new" becomes [hot, new].
				if (sourceProps.get("formatKeys") != null) {
					formatKeys = Arrays.asList(sourceProps.get("formatKeys").split(";"));
				}
				String listUrl = sourceProps.get("listUrl");
				// A key listed by the source becomes SPECIAL and keeps its listUrl. A key found
				// only in the default list keys becomes LIST. Any other key raises
				// NoRecordException, which the catch turns into an error page.
				if (formatKeys != null && formatKeys.contains(formatKey)) {
					anonymContext.setSourceType(SysAnonymConstant.SourceType.SPECIAL);
					anonymContext.setFormatKey(formatKey);
					anonymContext.setListUrl(listUrl);
				} else if (SysAnonymConstant.getDefaultListFormatKeys().containsKey(formatKey)) {
					anonymContext.setSourceType(SysAnonymConstant.SourceType.LIST);
					anonymContext.setFormatKey(formatKey);
				} else {
					throw new NoRecordException();
				}
			} else {
				if (SysAnonymConstant.getDefaultListFormatKeys().containsKey(formatKey)) {
					anonymContext.setSourceType(SysAnonymConstant.SourceType.LIST);
					anonymContext.setFormatKey(formatKey);
				} else {
					throw new NoRecordException();
				}
			}
			// Only a positive pageno is used; missing, empty, zero or negative values stay 0. A
			// non-numeric value throws NumberFormatException, which lands in the catch.
			String s_pageno = request.getParameter("pageno");
			int pageno = 0;
			if (s_pageno != null && s_pageno.length() > 0
					&& Integer.parseInt(s_pageno) > 0) {
				pageno = Integer.parseInt(s_pageno);
			}
			CommonDataBean commonDataBean = (CommonDataBean) SpringBeanUtil.getBean("commonDataBean");
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setOrderBy("");
			String orderby = request.getParameter("orderby");
			String ordertype = request.getParameter("ordertype");
			if (StringUtil.isNotNull(orderby)) {
	            // orderby plus ordertype "down" gives, for example, "docCreateTime desc". Any
	            // other ordertype leaves "docCreateTime " with no direction.
	            hqlInfo.setOrderBy(new StringBuilder(orderby).append(" ").append("down".equals(ordertype) ? "desc" : "").toString());
	        }
			hqlInfo.setPageNo(pageno);
			// Runs after the order is set; changeFindCommonListHQLInfo may replace that order and
			// adds the filters.
			changeFindCommonListHQLInfo(request, hqlInfo);
			Page page = getSysAnonymCommonServiceImp().findPage(hqlInfo);
			List<IBaseModel> commonList = page.getList();
			if (commonList != null && commonList.size() > 0) {
				UserOperHelper.logFindAll(commonList, "com.selnotix.kmss.sys.anonym.model.SysAnonymCommon");
				List<IExtendForm> list = new ArrayList<>();
				// Each model becomes a SysAnonymCommonForm. The page's list is replaced by these
				// forms so pages see forms, not models.
				for (IBaseModel common : commonList) {
					SysAnonymCommonForm sysAnonymCommonForm = new SysAnonymCommonForm();
					list.add(sysAnonymCommonService.convertModelToForm(sysAnonymCommonForm,
							common, new RequestContext(request)));
				}
				anonymContext.setList(list);
				page.setList(list);
				anonymContext.setPage(page);
				// The data bean receives the filled context and returns the context stored for the
				// JSP.
				anonymContext = commonDataBean.getAnonymData(messages, request, response, anonymContext);
				request.setAttribute("anonymContext", anonymContext);
				// Uses endsWith, so any suffix of "defaultList", including "defaultList" itself,
				// goes to dataPage.jsp. Otherwise LIST goes to format_key_list.jsp and SPECIAL
				// goes to its listUrl.
				if ("defaultList".endsWith(formatKey)) {
				    request.getRequestDispatcher("/sys/anonym/dataview/dataPage.jsp").forward(request, response);
                } else if (SysAnonymConstant.SourceType.LIST.equals(anonymContext.getSourceType())) {
				    request.getRequestDispatcher("/sys/anonym/dataview/format_key_list.jsp").forward(request, response);
                } else if (SysAnonymConstant.SourceType.SPECIAL.equals(anonymContext.getSourceType())) {
                    if ("".equals(anonymContext.getListUrl())) {
                        throw new NoRecordException();
                    }
                    request.getRequestDispatcher(anonymContext.getListUrl()).forward(request, response);
                }
			} else {
				// An empty page always goes to format_key_list.jsp with empty lists, whatever
				// source type was chosen.
				anonymContext.setList(Collections.emptyList());
				page.setList(Collections.emptyList());
				anonymContext.setPage(page);
				request.setAttribute("anonymContext", anonymContext);
				request.getRequestDispatcher("/sys/anonym/dataview/format_key_list.jsp").forward(request, response);
            }
		} catch (Exception e) {
			e.printStackTrace();
			// Each exception, including NoRecordException and forwarding errors, is collected as a
			// message and shown through the failure page below.
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-list", false, getClass());
		if(messages.hasError()) {
			KmssReturnPage.getInstance(request)
			.addMessages(messages)
			.addButton(0)
			.save(request);
		}
		return getActionForward("failure", mapping, form, request, response);
	}

	/**
	 * Builds the common-list query from request parameters for SysAnonymCommon. A sort from
	 * getFindPageOrderBy wins; otherwise the newest docCreateTime comes first. Category and model
	 * name are added as named parameters joined with " and ". rowsize must parse as an integer.
	 * Date and module filters come last.
	 */
	public void changeFindCommonListHQLInfo(HttpServletRequest request, HQLInfo hqlInfo) throws Exception {
		HQLHelper.by(request).buildHQLInfo(hqlInfo,com.selnotix.kmss.sys.anonym.model.SysAnonymCommon.class);
		String orderByStr=getFindPageOrderBy(request,hqlInfo.getOrderBy());
		if (StringUtil.isNotNull(orderByStr)) {
			hqlInfo.setOrderBy(orderByStr);
		} else {
			hqlInfo.setOrderBy("sysAnonymCommon.docCreateTime desc");
		}

		String whereBlock = hqlInfo.getWhereBlock();

		String fdCategoryId = request.getParameter("fdCategoryId");
		String fdModelName = request.getParameter("fdModelName");
		String rowSize = request.getParameter("rowsize");
		//分类
		if (StringUtil.isNotNull(fdCategoryId)) {
			whereBlock = StringUtil.linkString(whereBlock, " and ",
					"sysAnonymCommon.sysAnonymCate.fdId = :fdCateId");
			hqlInfo.setParameter("fdCateId", fdCategoryId);
		}
		if (StringUtil.isNotNull(fdModelName)) {
			whereBlock = StringUtil.linkString(whereBlock, " and ", "sysAnonymCommon.fdModelName = :fdModelName");
			hqlInfo.setParameter("fdModelName", fdModelName);
		}
		if (StringUtil.isNotNull(rowSize)) {
			hqlInfo.setRowSize(Integer.parseInt(rowSize));
		}
		hqlInfo.setWhereBlock(whereBlock);
		SysAnonymUtil.buildHqlInfoDate(hqlInfo, request, SysAnonymMain.class);
		SysAnonymUtil.buildHqlInfoModel(hqlInfo, request);
	}

	/**
	 * Shows one common record. fdId names a SysAnonymMain record whose id, model id and model name
	 * must all be non-empty, or NoRecordException is raised.
	 */
	public ActionForward dataCommonView(ActionMapping mapping, ActionForm form,
	                                    HttpServletRequest request, HttpServletResponse response) throws Exception {
		TimeCounter.logCurrentTime("Action-view", true, getClass());
		KmssMessages messages = new KmssMessages();
		
		try {
			// 根据anonymMainId获取模块名称和模块ID
			String fdId = request.getParameter("fdId");
			String fdAnonymId=null;
			String categoryModelId=null;
			String categoryModelName=null;
			if (StringUtil.isNull(fdId)) {
	            throw new NoRecordException();
	        }
			SysAnonymMain sysAnonymMain = (SysAnonymMain) getServiceImp(
					request).findByPrimaryKey(fdId, SysAnonymMain.class, true);
			if (sysAnonymMain != null) {
				fdAnonymId=sysAnonymMain.getFdId();
				categoryModelId = sysAnonymMain.getFdModelId();
				categoryModelName = sysAnonymMain.getFdModelName();
				request.setAttribute("sysAnonymMain", sysAnonymMain);
			}
			if (StringUtil.isNull(fdAnonymId) || StringUtil.isNull(categoryModelId) || StringUtil.isNull(categoryModelName)) {
	            throw new NoRecordException();
	        }

			Map<String, String> sourceProps = (Map) SysAnonymPluginUtil.getSourceModelExts().get(categoryModelName);
			String targetModelName = sourceProps.get("targetModelName");
			// A non-common target is delegated to dataBusinessView, which reloads the same
			// SysAnonymMain record.
			if (!"com.selnotix.kmss.sys.anonym.model.SysAnonymCommon".equals(targetModelName)) {
				return dataBusinessView(mapping, form, request, response);
			}

			// Uses the default view page unless the source registry entry supplies its own
			// viewUrl. Either way the page is passed as an attribute to dataView.jsp rather than
			// forwarded to directly.
			String viewUrl = "/sys/anonym/dataview/dataViewDefault.jsp";
			if (StringUtil.isNotNull(sourceProps.get("viewUrl"))){
				viewUrl = sourceProps.get("viewUrl");
			}

			ISysAnonymCommonService sysAnonymCommonService = (ISysAnonymCommonService)SpringBeanUtil.getBean("sysAnonymCommonService");
			// The common record is matched on all three keys taken from SysAnonymMain: model id,
			// model name and anonym id.
			IBaseModel model = sysAnonymCommonService.findByModelIdAndModelNameAndAnonymId(categoryModelId, categoryModelName,fdAnonymId);
			if (model == null) {
	            throw new NoRecordException();
	        }
			UserOperHelper.logFind(model);
			SysAnonymCommon sysAnonymCommon = (SysAnonymCommon) model;
			SysAnonymCommonForm sysAnonymCommonForm = new SysAnonymCommonForm();
			sysAnonymCommonForm = (SysAnonymCommonForm) sysAnonymCommonService.convertModelToForm(sysAnonymCommonForm, sysAnonymCommon, new RequestContext(request));
			request.setAttribute("sysAnonymCommon", sysAnonymCommon);
			request.setAttribute("sysAnonymCommonForm", sysAnonymCommonForm);
			request.setAttribute("viewUrl", viewUrl);
			request.getRequestDispatcher("/sys/anonym/dataview/dataView.jsp").forward(request, response);
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-view", false, getClass());
		if(messages.hasError()) {
			KmssReturnPage.getInstance(request)
			.addMessages(messages)
			.addButton(0)
			.save(request);
		}
		return getActionForward("failure", mapping, form, request, response);
	}

	/**
	 * Lists records of a custom target model. formatKey and fdModelName are both required, and
	 * formatKey must appear in the source's semicolon-separated formatKeys. Each failure becomes
	 * NoRecordException and an error page.
	 */
	public ActionForward dataBusinessList(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {

		TimeCounter.logCurrentTime("Action-list", true, getClass());
		KmssMessages messages = new KmssMessages();
		AnonymContext anonymContext = new AnonymContext();
		// 根据formatKey自定义匿名页面请求列表匿名数据
		try {
			String formatKey = request.getParameter("formatKey");
			if (StringUtil.isNull(formatKey)) {
	            throw new NoRecordException();
	        }
			String fdModelName = request.getParameter("fdModelName");
			if (StringUtil.isNull(fdModelName)){
				throw new NoRecordException();
			}
            Map<String, String> sourceProps = (Map) SysAnonymPluginUtil.getSourceModelExts().get(fdModelName);
            List<String> formatKeys = Arrays.asList(sourceProps.get("formatKeys").split(";"));
            String targetModelName = sourceProps.get("targetModelName");
            String listUrl = sourceProps.get("listUrl");

			if(!formatKeys.contains(formatKey)){
				throw new NoRecordException();
			}

			anonymContext.setSourceType(SysAnonymConstant.SourceType.LIST);
			anonymContext.setFormatKey(formatKey);
			anonymContext.setListUrl(listUrl);

			String fdCategoryId = request.getParameter("fdCategoryId");
			Map<String, String> targetProps = (Map) SysAnonymPluginUtil.getAllTargetModelName().get(targetModelName);
			String dataBean = targetProps.get("dataBean");
			IBaseDataBean businessDataBean = (IBaseDataBean) SpringBeanUtil.getBean(dataBean);
			// The service for the target model is found by model name through the SysAnonymMain
			// service.
			IBaseService sysAnonymService = getServiceImp(request).getServiceImpByModelName(targetModelName);
			HQLInfo hqlInfo = new HQLInfo();
			StringBuffer hql = new StringBuffer();
			// The " 1 = 1 " seed lets every optional filter start with " and ". With both filters
			// the block reads " 1 = 1  and fdModelName = :fdModelName  and sysAnonymCate.fdId =
			// :fdCategoryId ".
			hql.append(" 1 = 1 ");
			if(StringUtil.isNotNull(fdModelName)){
				hql.append(" and fdModelName = :fdModelName ");
				hqlInfo.setParameter("fdModelName", fdModelName);
			}
			// 分类Id
			if (StringUtil.isNotNull(fdCategoryId)) {
				hql.append(" and sysAnonymCate.fdId = :fdCategoryId ");
				hqlInfo.setParameter("fdCategoryId", fdCategoryId);
			}
			hqlInfo.setWhereBlock(hql.toString());
			hqlInfo.setModelName(targetModelName);
			// Fetches the full list for the target model; no page number or row size is set on
			// this query.
			List<IBaseModel> anonymList = sysAnonymService.findList(hqlInfo);
			if (anonymList != null && anonymList.size() > 0) {
				UserOperHelper.logFindAll(anonymList, targetModelName);
				List<IExtendForm> list = new ArrayList<>();
				for (IBaseModel anonym:anonymList) {
					AnonymExtForm sysAnonymExtForm = null;
					// A null form is passed to the target service for conversion of each model.
					list.add(sysAnonymService.convertModelToForm(sysAnonymExtForm,anonym, new RequestContext(request)));
				}
				anonymContext.setList(list);
				anonymContext = businessDataBean.getAnonymData(messages, request, response, anonymContext);
				request.setAttribute("anonymContext", anonymContext);
				// An empty listUrl is rejected as a missing record; otherwise the request is
				// forwarded there.
				if ("".equals(anonymContext.getListUrl())) {
	                throw new NoRecordException();
	            }
				request.getRequestDispatcher(anonymContext.getListUrl()).forward(request, response);
			} else {
	            throw new NoRecordException();
	        }
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-list", false, getClass());
		if(messages.hasError()) {
			KmssReturnPage.getInstance(request)
			.addMessages(messages)
			.addButton(0)
			.save(request);
		}
		return getActionForward("failure", mapping, form, request, response);
	}

	/**
	 * Views one record of a custom target model. The SysAnonymMain record gives the model id and
	 * name, formatKey must be listed by the source, and the target record is matched by fdModelId
	 * and fdModelName.
	 */
	public ActionForward dataBusinessView(ActionMapping mapping, ActionForm form,
	                                      HttpServletRequest request, HttpServletResponse response) throws Exception {
		KmssMessages messages = new KmssMessages();
		AnonymContext anonymContext = new AnonymContext();
		// 根据formatKey自定义匿名页面请求查看匿名数据
		try {
			// 获取anonymMainId，通过 anonymMainId 获取categoryModelId，categoryModelName
			String fdId = request.getParameter("fdId");
			String fdAnonymId=null;
			String categoryModelId=null;
			String categoryModelName=null;
			if (StringUtil.isNull(fdId)) {
	            throw new NoRecordException();
	        }
			SysAnonymMain sysAnonymMain = (SysAnonymMain) getServiceImp(
					request).findByPrimaryKey(fdId, SysAnonymMain.class, true);
			if (sysAnonymMain != null) {
				fdAnonymId=sysAnonymMain.getFdId();
				categoryModelId = sysAnonymMain.getFdModelId();
				categoryModelName = sysAnonymMain.getFdModelName();
			}
			if (StringUtil.isNull(fdAnonymId) || StringUtil.isNull(categoryModelId) || StringUtil.isNull(categoryModelName)) {
	            throw new NoRecordException();
	        }

			String formatKey = request.getParameter("formatKey");
			if (StringUtil.isNull(formatKey)) {
	            throw new NoRecordException();
	        }

			Map<String, String> sourceProps = (Map) SysAnonymPluginUtil.getSourceModelExts().get(categoryModelName);
			List<String> formatKeys = Arrays.asList(sourceProps.get("formatKeys").split(";"));
			String targetModelName = sourceProps.get("targetModelName");
			String viewUrl = sourceProps.get("viewUrl");

            if (!formatKeys.contains(formatKey)) {
                throw new NoRecordException();
            }

            // The source type is set to VIEW here. The forward below happens only if the data bean
            // leaves it as VIEW.
            anonymContext.setSourceType(SysAnonymConstant.SourceType.VIEW);
			anonymContext.setFormatKey(formatKey);
			anonymContext.setViewUrl(viewUrl);

			Map<String, String> targetProps = (Map) SysAnonymPluginUtil.getAllTargetModelName().get(targetModelName);
			String dataBean = targetProps.get("dataBean");
			IBaseDataBean businessDataBean = (IBaseDataBean) SpringBeanUtil.getBean(dataBean);
			IBaseService sysAnonymService = getServiceImp(request).getServiceImpByModelName(targetModelName);
			HQLInfo hqlInfo = new HQLInfo();
			String whereBlock="fdModelId = :fdModelId  and fdModelName = :fdModelName";
			hqlInfo.setWhereBlock(whereBlock);
			hqlInfo.setParameter("fdModelId", categoryModelId);
			hqlInfo.setParameter("fdModelName", categoryModelName);
			hqlInfo.setModelName(targetModelName);
			IBaseModel model = null;
			// Several matches may exist; only the first element of the list is shown.
			List<IBaseModel> anonymList = sysAnonymService.findList(hqlInfo);
			if (anonymList != null && anonymList.size() > 0) {
				model = anonymList.get(0);
			}
			if (model == null) {
	            throw new NoRecordException();
	        }
			UserOperHelper.logFind(model);
			AnonymExtForm sysAnonymExtForm = null;
			sysAnonymExtForm = (AnonymExtForm) sysAnonymService.convertModelToForm(sysAnonymExtForm, model, new RequestContext(request));
			anonymContext.setView(sysAnonymExtForm);
			anonymContext = businessDataBean.getAnonymData(messages, request, response, anonymContext);
			request.setAttribute("anonymContext", anonymContext);
			if (SysAnonymConstant.SourceType.VIEW.equals(anonymContext.getSourceType())) {
				// An empty viewUrl is rejected as a missing record.
				if ("".equals(anonymContext.getViewUrl())) {
	                throw new NoRecordException();
	            }
				request.getRequestDispatcher(anonymContext.getViewUrl()).forward(request, response);
			}
		} catch (Exception e) {
			messages.addError(e);
		}
		TimeCounter.logCurrentTime("Action-view", false, getClass());
		if(messages.hasError()) {
			KmssReturnPage.getInstance(request)
			.addMessages(messages)
			.addButton(0)
			.save(request);
		}
		return getActionForward("failure", mapping, form, request, response);
	}


	/**
	 * Forwards to the attachment download only when the attachment's model name has a non-empty
	 * entry in the target model registry. Otherwise nothing is written and null is returned.
	 */
	public ActionForward dataDownload(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		String fdId = request.getParameter("fdId");
		ISysAttMainCoreInnerService sysAttMainService = (ISysAttMainCoreInnerService)SpringBeanUtil.getBean("sysAttMainService");
		IBaseModel baseModel = sysAttMainService.findByPrimaryKey(fdId);
		if (baseModel != null) {
			SysAttMain sysAttMain = (SysAttMain) baseModel;
			String fdModelName = sysAttMain.getFdModelName();
			Map<String, String> targetProps = (Map) SysAnonymPluginUtil.getAllTargetModelName().get(fdModelName);
			if (targetProps != null && !targetProps.isEmpty()) {
				request.getRequestDispatcher("/sys/attachment/sys_att_main/sysAttMain.do?method=download").forward(request, response);
			}
		}
		return null;
	}

	/**
	 * 重写父类方法，增加日期和模块参数设置
	 */
	@Override
	public void changeFindPageHQLInfo(HttpServletRequest request, HQLInfo hqlInfo) throws Exception{
		// Unlike changeFindCommonListHQLInfo, the result of getFindPageOrderBy is applied without
		// a fallback order. Date and module filters are then built against SysAnonymMain.
		HQLHelper.by(request).buildHQLInfo(hqlInfo,com.selnotix.kmss.sys.anonym.model.SysAnonymMain.class);
		hqlInfo.setOrderBy(getFindPageOrderBy(request,hqlInfo.getOrderBy()));
		SysAnonymUtil.buildHqlInfoDate(hqlInfo, request, SysAnonymMain.class);
        SysAnonymUtil.buildHqlInfoModel(hqlInfo, request);
	}
}
