/*
 * Decides whether the current user may act on an attachment of a return opinion. It resolves the
 * attachment to its opinion, then to the opinion's registration detail row and that row's
 * registration, and finally to the send or receive document the registration points at. The
 * request's method parameter picks the check: download, print and copy go through checkModelAuth,
 * which reads switch and user-list properties on the document. Edit, view and delete variants
 * rewrite the document's view URL and ask UserUtil whether a GET on it is allowed. Any break in
 * this chain yields false.
 */
package com.selnotix.kmss.km.imissive.service.spring;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.km.imissive.model.KmImissiveReg;
import com.selnotix.kmss.km.imissive.model.KmImissiveRegDetailList;
import com.selnotix.kmss.km.imissive.model.KmImissiveReturnOpinion;
import com.selnotix.kmss.km.imissive.service.IKmImissiveRegDetailListService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveReturnOpinionService;
import com.selnotix.kmss.sys.attachment.model.SysAttMain;
import com.selnotix.kmss.sys.attachment.service.ISysAttMainCoreInnerService;
import com.selnotix.kmss.sys.authentication.intercept.IAuthenticationValidator;
import com.selnotix.kmss.sys.authentication.intercept.ValidatorRequestContext;
import com.selnotix.kmss.sys.right.interfaces.ExtendAuthModel;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.List;

import org.apache.commons.beanutils.PropertyUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 退文意见附件权限校验
 */
public class KmImissiveReturnOpinionAttValidator implements IAuthenticationValidator {

	/**
	 * Finds the return opinion whose id is stored as the attachment's model id.
	 */
	private IKmImissiveReturnOpinionService kmImissiveReturnOpinionService;

	public void setKmImissiveReturnOpinionService(
			IKmImissiveReturnOpinionService kmImissiveReturnOpinionService) {
		this.kmImissiveReturnOpinionService = kmImissiveReturnOpinionService;
	}

	/**
	 * Loads attachments by id, so that validate can read the id of the model that owns each one.
	 */
	private ISysAttMainCoreInnerService sysAttMainService;

	public void setSysAttMainService(
			ISysAttMainCoreInnerService sysAttMainService) {
		this.sysAttMainService = sysAttMainService;
	}

	/**
	 * Loads the registration detail row that a return opinion refers to through its detail id.
	 */
	private IKmImissiveRegDetailListService kmImissiveRegDetailListService;

	public void setKmImissiveRegDetailListService(
			IKmImissiveRegDetailListService kmImissiveRegDetailListService) {
		this.kmImissiveRegDetailListService = kmImissiveRegDetailListService;
	}

	private Logger logger = LoggerFactory
			.getLogger(KmImissiveReturnOpinionAttValidator.class);

	@Override
	public boolean validate(ValidatorRequestContext validatorContext)
			throws Exception {
		String method = validatorContext.getParameter("method");
		String fdId = validatorContext.getParameter("fdId");

		// 获取附件和附件主模型
		if (StringUtil.isNotNull(fdId)) {
			// The fdId parameter may carry several ids separated by semicolons, and only the part
			// before the first one is checked, e.g. "a1;b2" becomes "a1".
			if (fdId.indexOf(";") > -1) {
				fdId = fdId.substring(0, fdId.indexOf(";"));
			}

			SysAttMain attMain = (SysAttMain) sysAttMainService
					.findByPrimaryKey(fdId, SysAttMain.class, true);
			if (attMain != null) {
				String modelId = attMain.getFdModelId();

				// 获取modelId
				if (StringUtil.isNotNull(modelId)) {
					KmImissiveReturnOpinion kmImissiveReturnOpinion = (KmImissiveReturnOpinion) kmImissiveReturnOpinionService
							.findByPrimaryKey(modelId);
					// 获取主模型
					if (kmImissiveReturnOpinion != null) {
						// The opinion reaches its registration only through this detail id, so a
						// detail row that cannot be found leaves mainModel null and the method
						// returns false.
						String fdDetailId = kmImissiveReturnOpinion
								.getFdDetailId();
						KmImissiveRegDetailList kmImissiveRegDetailList = (KmImissiveRegDetailList) kmImissiveRegDetailListService
								.findByPrimaryKey(fdDetailId);

						String url = null;
						IBaseModel mainModel = null;
						String authType = null; // 校验类型
						String attType = null; // 校验模式
						if (kmImissiveRegDetailList != null) {
							KmImissiveReg kmImissiveReg = kmImissiveRegDetailList
									.getFdReg();
							// Registration type "1" selects the send document and "2" the receive
							// document; any other type leaves mainModel null, which ends in false.
							if ("1".equals(kmImissiveReg.getFdRegType())) { // 发文
								mainModel = kmImissiveReg.getFdSendMain();
							} else if ("2".equals(kmImissiveReg.getFdRegType())) { // 收文
								mainModel = kmImissiveReg.getFdReceiveMain();
							}
						}

						// 构造url
						if (mainModel != null) {
							url = ModelUtil.getModelUrl(mainModel);
							// authType chooses the method value that is substituted into the
							// document URL; a method with no case here keeps authType null, so the
							// URL is checked exactly as getModelUrl returned it.
							if ("edit".equals(method)) {
								authType = "edit";
							} else if ("download".equals(method)
									|| "downloadPdf".equals(method)) {
								// Download and PDF download are checked against the download
								// switch and the downloader list; attType has not been assigned at
								// this point and is passed as null.
								return checkModelAuth(mainModel,
										"authAttNodownload",
										"authAttDownloads",
										attType);
							} else if ("print".equals(method)) {
								return checkModelAuth(mainModel,
										"authAttNoprint",
										"authAttPrints", "");
							} else if ("copy".equals(method)) {
								return checkModelAuth(mainModel,
										"authAttNocopy",
										"authAttCopys", "");
							} else if ("viewDownload".equals(method)){
								// viewDownload and readDownload both reduce to a plain view check
								// on the document URL.
								method="view";
								authType = "view";
							} else if ("readDownload".equals(method)){
								authType = "view";
								method="view";
							} else if ("delete".equals(method)
									|| "deleteall".equals(method)) {
								authType = "edit";
							}
							if (logger.isDebugEnabled()) {
								logger.debug("开始校验附件的主model的URL权限,url="
										+ url);
							}
							if (authType != null) {
								// Swaps method=view in the document URL for the chosen action,
								// e.g. a delete request turns "...?method=view&fdId=x" into
								// "...?method=edit&fdId=x", so deleting an attachment needs edit
								// rights on the document.
								url = StringUtil.replace(url, "method=view",
										"method=" + authType);
							}
							if (logger.isDebugEnabled()) {
								logger.debug("开始校验附件的主model的URL权限,url="
										+ url);
							}

							// When no URL is configured for the document's model, access is denied
							// and a warning names the model class.
							if (url == null) {
								logger.warn(ModelUtil.getModelClassName(mainModel)
										+ "对应的数据字典没有配置URL，附件权限校验失败！");
								return false;
							}
							Boolean auth = UserUtil.checkAuthentication(url,
									"GET");
							return auth;
						}
						// Reached when the opinion exists but its detail row, registration type or
						// document could not be resolved, so access is denied.
						return false;
					}
				}
			}

		}
		return false;
	}

	/**
	 * Decides a download, print or copy request in up to three stages. A switch property on the
	 * document forbids the action outright when it is true. A non-empty list property of allowed
	 * users alone decides through UserUtil.checkUserModels. Otherwise a URL permission check on
	 * the document decides.
	 */
	private boolean checkModelAuth(IBaseModel baseModel, String signalField,
			String listField, String attType) throws Exception {
		if (baseModel == null) {
			return false;
		}
		// A "pic" attType allows access without any further check.
		if ("pic".equals(attType)) {
			return true;
		}

		if (logger.isDebugEnabled()) {
			logger.debug("开始校验附件的主model的开关,signalField=" + signalField);
		}
		Object value = null;
		try {
			// A model without the named property leaves value null, so the switch counts as off.
			value = PropertyUtils.getProperty(baseModel, signalField);
		} catch (NoSuchMethodException e) {
		}
		// The value is cast to Boolean, so the switch property must hold a Boolean.
		if (value != null && (Boolean) value) {// 开关打开
			return false;
		}

		if (logger.isDebugEnabled()) {
			logger.debug("开始校验附件的主model的list,signalField=" + signalField);
		}
		Object values = null;
		try {
			values = PropertyUtils.getProperty(baseModel, listField);
		} catch (NoSuchMethodException e) {
		}

		if (values != null) {
			List list = (List) values;
			// An empty list behaves like a missing one and falls through to the URL check.
			if (!list.isEmpty()) {
				return UserUtil.checkUserModels(list);
			}
		}

		if (logger.isDebugEnabled()) {
			logger.debug("为限制权限,获取附件的主model的URL权限");
		}
		if (StringUtil.isNull(ModelUtil.getModelUrl(baseModel))) {
			logger.warn(ModelUtil.getModelClassName(baseModel)
					+ "对应的数据字典没有配置URL，附件权限校验失败！");
			return false;
		}
		String url = ModelUtil.getModelUrl(baseModel);
		// For download or copy on an ExtendAuthModel, a non-empty list from getAuthAttDownloads or
		// getAuthAttCopys raises the URL check from view to edit.
		if ("authAttNodownload".equals(signalField)
				&& baseModel instanceof ExtendAuthModel) {
			List downs = ((ExtendAuthModel) baseModel).getAuthAttDownloads();
			if (downs.size() > 0) {
				url = StringUtil.replace(url, "method=view", "method=edit");
			}
		}
		if ("authAttNocopy".equals(signalField)
				&& baseModel instanceof ExtendAuthModel) {
			List copys = ((ExtendAuthModel) baseModel).getAuthAttCopys();
			if (copys.size() > 0) {
				url = StringUtil.replace(url, "method=view", "method=edit");
			}
		}
		// Print requests match neither branch above and are checked against the unchanged view
		// URL.
		return UserUtil.checkAuthentication(url, "GET");
	}

}
