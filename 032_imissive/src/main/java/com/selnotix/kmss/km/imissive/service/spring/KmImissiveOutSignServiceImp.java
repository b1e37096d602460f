/*
 * Runs an external signing flow for three kinds of missive documents, chosen everywhere by a key
 * string of "send", "receive" or "sign". fillData builds a signing request for the current user
 * and puts it on the HTTP request together with the signing page URL. handleSign later receives
 * the signed file as Base64 and stores it as a PDF attachment under the document's content key
 * plus "_pdf". It also records one KmImissiveOutSign row per document and signer. checkPdf and
 * addCheckPdf decide whether the main content attachment can be signed as PDF, and checkSign,
 * checkConvertOfdDone and addLogAndGetSignUrl answer front-end queries about out-sign records and
 * conversion state.
 */
package com.selnotix.kmss.km.imissive.service.spring;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.elec.core.ElecPlugin;
import com.selnotix.kmss.elec.core.signature.ISignTask;
import com.selnotix.kmss.elec.core.signature.ISignTaskFile;
import com.selnotix.kmss.elec.core.signature.ISignTaskSigner;
import com.selnotix.kmss.elec.core.signature.ISignatureManagementService;
import com.selnotix.kmss.elec.core.signature.ISignatureService;
import com.selnotix.kmss.elec.core.signature.SignatureUtils;
import com.selnotix.kmss.elec.core.signature.vo.ElecLocalWebSignReqVO;
import com.selnotix.kmss.km.imissive.model.KmImissiveMain;
import com.selnotix.kmss.km.imissive.model.KmImissiveOutSign;
import com.selnotix.kmss.km.imissive.model.KmImissiveReceiveMain;
import com.selnotix.kmss.km.imissive.model.KmImissiveSendMain;
import com.selnotix.kmss.km.imissive.model.KmImissiveSignMain;
import com.selnotix.kmss.km.imissive.service.IKmImissiveEqbSignService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveMainService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveOutSignService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveReceiveMainService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveSendMainService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveSignMainService;
import com.selnotix.kmss.km.imissive.util.ImissiveUtil;
import com.selnotix.kmss.km.imissive.util.KmImissiveConfigUtil;
import com.selnotix.kmss.sys.attachment.model.SysAttBase;
import com.selnotix.kmss.sys.attachment.model.SysAttMain;
import com.selnotix.kmss.sys.attachment.service.ISysAttMainCoreInnerService;
import com.selnotix.kmss.sys.attachment.util.JgWebOffice;
import com.selnotix.kmss.sys.filestore.service.ISysAttUploadService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.organization.service.ISysOrgElementService;
import com.selnotix.kmss.util.FileMimeTypeUtil;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Out-sign records are stored and queried through the inherited add and findFirstOne, with HQL
 * aliases written as kmImissiveOutSign. Every collaborating service is fetched lazily from the
 * Spring context by bean name and cached in a field.
 */
public class KmImissiveOutSignServiceImp extends BaseServiceImp implements IKmImissiveOutSignService, ISignatureManagementService {

	private static final Logger logger = LoggerFactory.getLogger(KmImissiveOutSignServiceImp.class);

	/**
	 * Cached on first use by the getter below. The getter is unsynchronized, so two threads may
	 * both run the lookup on a first call.
	 */
	private ISysAttMainCoreInnerService sysAttMainService = null;

	private ISysAttMainCoreInnerService getSysAttMainService() {
		if (sysAttMainService == null) {
			sysAttMainService = (ISysAttMainCoreInnerService) SpringBeanUtil.getBean("sysAttMainService");
		}
		return sysAttMainService;
	}

	/**
	 * Same lazy lookup-and-cache pattern as the attachment service; protected so subclasses can
	 * use the getter.
	 */
	protected ISysOrgElementService sysOrgElementService;

	protected ISysOrgElementService getSysOrgElementService() {
		if (sysOrgElementService == null) {
			sysOrgElementService = (ISysOrgElementService) SpringBeanUtil.getBean("sysOrgElementService");
		}
		return sysOrgElementService;
	}

	private IKmImissiveSendMainService kmImissiveSendMainService;

	public IKmImissiveSendMainService getKmImissiveSendMainService() {
		if (kmImissiveSendMainService == null) {
			kmImissiveSendMainService = (IKmImissiveSendMainService) SpringBeanUtil
					.getBean("kmImissiveSendMainService");
		}
		return kmImissiveSendMainService;
	}

	private IKmImissiveReceiveMainService kmImissiveReceiveMainService;

	public IKmImissiveReceiveMainService getKmImissiveReceiveMainService() {
		if (kmImissiveReceiveMainService == null) {
			kmImissiveReceiveMainService = (IKmImissiveReceiveMainService) SpringBeanUtil
					.getBean("kmImissiveReceiveMainService");
		}
		return kmImissiveReceiveMainService;
	}

	private IKmImissiveSignMainService kmImissiveSignMainService;

	public IKmImissiveSignMainService getKmImissiveSignMainService() {
		if (kmImissiveSignMainService == null) {
			kmImissiveSignMainService = (IKmImissiveSignMainService) SpringBeanUtil
					.getBean("kmImissiveSignMainService");
		}
		return kmImissiveSignMainService;
	}

	private IKmImissiveMainService kmImissiveMainService;

	public IKmImissiveMainService getKmImissiveMainService() {
		if (kmImissiveMainService == null) {
			kmImissiveMainService = (IKmImissiveMainService) SpringBeanUtil
					.getBean("kmImissiveMainService");
		}
		return kmImissiveMainService;
	}

	private IKmImissiveEqbSignService kmImissiveEqbSignService;

	public IKmImissiveEqbSignService getKmImissiveEqbSignService() {
		if (kmImissiveEqbSignService == null) {
			kmImissiveEqbSignService = (IKmImissiveEqbSignService) SpringBeanUtil
					.getBean("kmImissiveEqbSignService");
		}
		return kmImissiveEqbSignService;
	}

	/**
	 * These three constants are written as fdModelName on the attachments this class creates. The
	 * attachment lookups in addCheckPdf use them, and checkConvertOfdDone compares against them to
	 * pick the query alias.
	 */
	public static final String modelSendName = "com.selnotix.kmss.km.imissive.model.KmImissiveSendMain";
	public static final String modelReceiveName = "com.selnotix.kmss.km.imissive.model.KmImissiveReceiveMain";
	public static final String modelSignName = "com.selnotix.kmss.km.imissive.model.KmImissiveSignMain";
	/**
	 * Type tag stored on every out-sign record that addOutSign creates from a signing callback.
	 */
	public static final String outsign_type_cfca = "cfca";

	/**
	 * Assembles the signing request for the document fdMainId and the seal image of the signature
	 * record fdSignTrueId. The signKey request parameter chooses which service loads the document,
	 * and the task id is the loaded record's own id. If signKey matches none of the three values,
	 * taskWsid is left null. The signer id is the current user's id, and handleSign later uses it
	 * as the creator of the stored file and of the out-sign record.
	 */
	@Override
	public void fillData(HttpServletRequest request, String fdMainId,String fdSignTrueId) throws Exception {
		logger.info("cfca-Assemble start");
		try {

			// The service is looked up by its plugin key and is used here only to read the signing
			// page URL placed on the request at the end.
			ISignatureService signService = ElecPlugin.getSignatureService("CFCATS");
			String fdId = null;
			String signKey = request.getParameter("signKey");
			// The three checks are independent string comparisons, so at most one of them loads a
			// record.
			if ("send".equals(signKey)) {
				KmImissiveSendMain task = (KmImissiveSendMain) getKmImissiveSendMainService().findByPrimaryKey(fdMainId);
				fdId=task.getFdId();
			}
			if ("receive".equals(signKey)) {
				KmImissiveReceiveMain task = (KmImissiveReceiveMain) getKmImissiveReceiveMainService().findByPrimaryKey(fdMainId);
				fdId=task.getFdId();
			}
			if ("sign".equals(signKey)) {
				KmImissiveSignMain task = (KmImissiveSignMain) getKmImissiveSignMainService().findByPrimaryKey(fdMainId);
				fdId=task.getFdId();
			}
			// The seal comes from the first "sigPic" attachment of the signature record;
			// queryAttId throws if that record has none.
			String queryAttId = queryAttId(fdSignTrueId);
			String sealBase64 = ImissiveUtil.getSealBase64(queryAttId);
			// The file URL points back at this module's pdfFile action with taskId and signKey,
			// which is where the signing page fetches the document. The file name is set to
			// signKey itself, and handleSign reads it back as "fileName" to choose the model. The
			// return URL is left empty.
			ElecLocalWebSignReqVO elecLocalWebSignReqVO = new ElecLocalWebSignReqVO()
					.setChannel("km-imissive")
					.setSignerWsid(UserUtil.getUser().getFdId())
					.setTaskWsid(fdId)
					.setReturnUrl("")
					.addSignFileInfo(new ElecLocalWebSignReqVO.SignFileInfo()
							.setFileUrl(SignatureUtils.getWebUrl(request) + "/km/imissive/km_imissive_out_sign/kmImissiveOutSign.do?method=pdfFile&taskId="+fdMainId+"&signKey="+signKey)
							.setFileName(signKey)
							.setFileId(request.getParameter("fdSignatureId")))
					.addSignDetail(new ElecLocalWebSignReqVO.SignDetail()
							.setAppearanceType("0")
							.setSimpleSealCert(new ElecLocalWebSignReqVO.SignDetail.SimpleSealCert()
									.setSealBase64(sealBase64)));
			// The request is stored as a JSON tree under "signData" for the page to render. It is
			// serialized a second time only for the log line below.
			request.setAttribute("signData", JSONObject.toJSON(elecLocalWebSignReqVO));
			logger.info("cfca-Assemble end:"+ JSONObject.toJSON(elecLocalWebSignReqVO));
			//默认回调
			request.setAttribute("signUrl",signService.getSignInfo().getString("signUrl"));

		} catch (Exception e) {
			throw e;
		}

	}


	/**
	 * 将BASE64编码后的字符串写入到 文件中
	 * @param base64 base64加密的文件内容
	 * @param filePath 文件路径
	 * @return
	 */
	public static Boolean decryptByBase64(String base64, String filePath) {

		// A null or empty argument returns false before any file is touched.
		if (StringUtils.isEmpty(base64) || StringUtils.isEmpty(filePath)) {
			return false;
		}

		try {

			// An existing file is deleted first because the write below opens with CREATE but not
			// TRUNCATE_EXISTING. Writing fewer bytes over a longer old file would otherwise leave
			// its trailing bytes in place.
			File file = new File(filePath);
			if (file.exists()) {
				file.delete();
			}

			Files.write(Paths.get(filePath), Base64.decodeBase64(base64), StandardOpenOption.CREATE);

		} catch (IOException e) {
			// Only IOException is turned into false. A runtime exception raised while decoding or
			// opening the file still propagates to the caller.
			e.printStackTrace();
			return false;
		}

		return true;
	}

	/**
	 * 获取已认证的签字人信息
	 * @return
	 * @throws Exception
	 */
	private net.sf.json.JSONObject getSignerAuthInfo() throws Exception {

		net.sf.json.JSONObject rtn = new net.sf.json.JSONObject();

		SysOrgPerson user = UserUtil.getUser();

		rtn.put("realName", "");	// 真实姓名
		rtn.put("identType", "");	// 身份证件类型
		rtn.put("identNo", "");		// 证件号码
		rtn.put("phone", user.getFdMobileNo());	// 手机号码

		return rtn;
	}

	/**
	 * Returns the id of the first attachment stored under key "sigPic" for the given signature
	 * record. An empty list makes get(0) throw IndexOutOfBoundsException.
	 */
	public String queryAttId(String fdSignTrueId) throws Exception{
		List<SysAttMain> onlineAtt = getSysAttMainService().findByModelKey("com.selnotix.kmss.km.signature.model.KmSignatureMain", fdSignTrueId, "sigPic");
		SysAttMain sysAttMain=onlineAtt.get(0);
		return sysAttMain.getFdId();
	}

	/**
	 * Reports whether the document's main content can be used as PDF. The content key is
	 * "editonline" when fdNeedContent is "1" and "mainonline" otherwise, and only the first
	 * attachment under it is examined. A PDF file name passes directly. Otherwise the result is
	 * false unless checkExistPdfAtom accepts the file, or convertShowFlag is "toPDF" and a
	 * "convert_toPDF" attachment exists. For example, "a.docx" with no PDF atom, flag "toPDF" and
	 * one converted attachment returns true. An fdName outside the three values returns true
	 * without any lookup.
	 */
	@Override
	public boolean checkPdf(IBaseModel model, String fdName) throws Exception {
		logger.info("进入检查是否转换pdf...");
		String contentKey = "";
		boolean checkFlag = true;
		boolean pdf = false;
		if ("send".equals(fdName)) {
			KmImissiveSendMain kmImissiveSendMain = (KmImissiveSendMain) model;
			// Same content-key rule as getFileKey and checkConvertOfdDone, so all of them look at
			// the same attachment.
			if ("1".equals(kmImissiveSendMain.getFdNeedContent())) {
				contentKey = "editonline";
			} else {
				contentKey = "mainonline";
			}
			List<SysAttMain> onlineAtt = getSysAttMainService().findByModelKey(
					ModelUtil.getModelClassName(kmImissiveSendMain), kmImissiveSendMain.getFdId(), contentKey);
			// Throws IndexOutOfBoundsException when the document has no attachment under the
			// content key.
			SysAttMain sysAttMain = onlineAtt.get(0);
			pdf = JgWebOffice.isPDF(sysAttMain.getFdFileName());
			if (!pdf) {
				// checkFlag may be set to false here and then set back to true by the
				// converted-attachment check that follows, so the order of the two checks matters.
				if (!KmImissiveConfigUtil.checkExistPdfAtom(sysAttMain)) {
					checkFlag = false;
				}
				String showFlag = kmImissiveSendMain.getConvertShowFlag();
				if (StringUtil.isNotNull(showFlag) && "toPDF".equals(showFlag)) {
					List<SysAttMain> convertAtt = getSysAttMainService().findByModelKey(ModelUtil.getModelClassName(kmImissiveSendMain),
							kmImissiveSendMain.getFdId(), "convert_toPDF");
					if (convertAtt.size() > 0) {
						checkFlag = true;
					}
				}
			}
		}
		if ("receive".equals(fdName)) {
			KmImissiveReceiveMain kmImissiveReceiveMain = (KmImissiveReceiveMain) model;
			if ("1".equals(kmImissiveReceiveMain.getFdNeedContent())) {
				contentKey = "editonline";
			} else {
				contentKey = "mainonline";
			}
			List<SysAttMain> onlineAtt = getSysAttMainService().findByModelKey(
					ModelUtil.getModelClassName(kmImissiveReceiveMain), kmImissiveReceiveMain.getFdId(), contentKey);
			SysAttMain sysAttMain = onlineAtt.get(0);
			pdf = JgWebOffice.isPDF(sysAttMain.getFdFileName());
			if (!pdf) {
				if (!KmImissiveConfigUtil.checkExistPdfAtom(sysAttMain)) {
					checkFlag = false;
				}
				String showFlag = kmImissiveReceiveMain.getConvertShowFlag();
				if (StringUtil.isNotNull(showFlag) && "toPDF".equals(showFlag)) {
					List<SysAttMain> convertAtt = getSysAttMainService().findByModelKey(ModelUtil.getModelClassName(kmImissiveReceiveMain),
							kmImissiveReceiveMain.getFdId(), "convert_toPDF");
					if (convertAtt.size() > 0) {
						checkFlag = true;
					}
				}

			}
		}
		if ("sign".equals(fdName)) {
			KmImissiveSignMain kmImissiveSignMain = (KmImissiveSignMain) model;
			if ("1".equals(kmImissiveSignMain.getFdNeedContent())) {
				contentKey = "editonline";
			} else {
				contentKey = "mainonline";
			}
			List<SysAttMain> onlineAtt = getSysAttMainService().findByModelKey(
					ModelUtil.getModelClassName(kmImissiveSignMain), kmImissiveSignMain.getFdId(), contentKey);
			SysAttMain sysAttMain = onlineAtt.get(0);
			pdf = JgWebOffice.isPDF(sysAttMain.getFdFileName());
			if (!pdf) {
				if (!KmImissiveConfigUtil.checkExistPdfAtom(sysAttMain)) {
					checkFlag = false;
				}
				String showFlag = kmImissiveSignMain.getConvertShowFlag();
				if (StringUtil.isNotNull(showFlag) && "toPDF".equals(showFlag)) {
					List<SysAttMain> convertAtt = getSysAttMainService().findByModelKey(ModelUtil.getModelClassName(kmImissiveSignMain),
							kmImissiveSignMain.getFdId(), "convert_toPDF");
					if (convertAtt.size() > 0) {
						checkFlag = true;
					}
				}
			}
		}
		logger.info("转换pdf...Status:" + checkFlag+" 是否是pdf:"+pdf);

		return checkFlag;
	}

	/**
	 * Like checkPdf, but when a non-PDF main file passes checkExistPdfAtom it also ensures a PDF
	 * copy exists. It looks for contentKey + "_pdf", the signed output written by handleSign, and
	 * then for contentKey + "_pdfCh", the copy made by addCfcaPdf. A new copy is added only when
	 * neither exists. For "editonline" these keys are "editonline_pdf" and "editonline_pdfCh".
	 * False is returned only for a non-PDF file that fails the atom check; there is no
	 * "convert_toPDF" fallback here.
	 */
	@Override
	public boolean addCheckPdf(IBaseModel model, String fdName) throws Exception {
		logger.info("进入检查是否转换pdf...");
		String contentKey = "";
		boolean checkFlag = true;
		boolean pdf = false;
		if ("send".equals(fdName)) {
			KmImissiveSendMain kmImissiveSendMain = (KmImissiveSendMain) model;
			if ("1".equals(kmImissiveSendMain.getFdNeedContent())) {
				contentKey = "editonline";
			} else {
				contentKey = "mainonline";
			}
			List<SysAttMain> onlineAtt = getSysAttMainService().findByModelKey(
					ModelUtil.getModelClassName(kmImissiveSendMain), kmImissiveSendMain.getFdId(), contentKey);
			SysAttMain sysAttMain = onlineAtt.get(0);
			pdf = JgWebOffice.isPDF(sysAttMain.getFdFileName());
			if (!pdf) {
				if (KmImissiveConfigUtil.checkExistPdfAtom(sysAttMain)) {
					// The existence checks use the fixed model-name constants, while the main
					// attachment above is looked up by ModelUtil.getModelClassName of the
					// instance.
					List<SysAttMain> attList = getSysAttMainService().findByModelKey(modelSendName,
							kmImissiveSendMain.getFdId(), contentKey + "_pdf");
					if (attList != null && attList.size() > 0) {
						logger.info("已存在pdf不进行添加附件...");
					} else {
						List<SysAttMain> attListCh = getSysAttMainService().findByModelKey(modelSendName,
								kmImissiveSendMain.getFdId(), contentKey + "_pdfCh");
						if (attListCh != null && attListCh.size() > 0) {
							logger.info("已存在pdfCh不进行添加附件...");
						} else {
							// Because the new copy is stored under the "_pdfCh" key, a repeated
							// call finds it and does not add a second one.
							addCfcaPdf(model, contentKey, sysAttMain, fdName);
						}
					}
				} else {
					checkFlag = false;
				}
			}
		}
		if ("receive".equals(fdName)) {
			KmImissiveReceiveMain kmImissiveReceiveMain = (KmImissiveReceiveMain) model;
			if ("1".equals(kmImissiveReceiveMain.getFdNeedContent())) {
				contentKey = "editonline";
			} else {
				contentKey = "mainonline";
			}
			List<SysAttMain> onlineAtt = getSysAttMainService().findByModelKey(
					ModelUtil.getModelClassName(kmImissiveReceiveMain), kmImissiveReceiveMain.getFdId(), contentKey);
			SysAttMain sysAttMain = onlineAtt.get(0);
			pdf = JgWebOffice.isPDF(sysAttMain.getFdFileName());
			if (!pdf) {
				if (KmImissiveConfigUtil.checkExistPdfAtom(sysAttMain)) {
					List<SysAttMain> attList = getSysAttMainService().findByModelKey(modelReceiveName,
							kmImissiveReceiveMain.getFdId(), contentKey + "_pdf");
					if (attList != null && attList.size() > 0) {
						logger.info("已存在pdf不进行添加附件...");
					} else {
						List<SysAttMain> attListCh = getSysAttMainService().findByModelKey(modelReceiveName,
								kmImissiveReceiveMain.getFdId(), contentKey + "_pdfCh");
						if (attListCh != null && attListCh.size() > 0) {
							logger.info("已存在pdfCh不进行添加附件...");
						} else {
							addCfcaPdf(model, contentKey, sysAttMain, fdName);
						}
					}
				} else {
					checkFlag = false;
				}
			}
		}
		if ("sign".equals(fdName)) {
			KmImissiveSignMain kmImissiveSignMain = (KmImissiveSignMain) model;
			if ("1".equals(kmImissiveSignMain.getFdNeedContent())) {
				contentKey = "editonline";
			} else {
				contentKey = "mainonline";
			}
			List<SysAttMain> onlineAtt = getSysAttMainService().findByModelKey(
					ModelUtil.getModelClassName(kmImissiveSignMain), kmImissiveSignMain.getFdId(), contentKey);
			SysAttMain sysAttMain = onlineAtt.get(0);
			pdf = JgWebOffice.isPDF(sysAttMain.getFdFileName());
			if (!pdf) {
				if (KmImissiveConfigUtil.checkExistPdfAtom(sysAttMain)) {
					// 判断是否已存在pdf附件
					List<SysAttMain> attList = getSysAttMainService().findByModelKey(modelSignName,
							kmImissiveSignMain.getFdId(), contentKey + "_pdf");
					if (attList != null && attList.size() > 0) {
						logger.info("已存在pdf不进行添加附件...");
					} else {
						List<SysAttMain> attListCh = getSysAttMainService().findByModelKey(modelSignName,
								kmImissiveSignMain.getFdId(), contentKey + "_pdfCh");
						if (attListCh != null && attListCh.size() > 0) {
							logger.info("已存在pdfCh不进行添加附件...");
						} else {
							addCfcaPdf(model, contentKey, sysAttMain, fdName);
						}
					}
				} else {
					checkFlag = false;
				}
			}
		}
		logger.info("装换pdf...Status:" + checkFlag+" 是否是pdf:"+pdf);
		return checkFlag;
	}

	/**
	 * Creates a copy of attMain through addCreateAtt and stores it as a byte attachment of the
	 * document under contentKey + "_pdfCh" with the matching model-name constant. The document is
	 * then marked with fdIsChangePdf "1". The attachment is updated before the document, so a
	 * failure in the second update leaves the copy saved without the flag.
	 */
	private void addCfcaPdf(IBaseModel model, String contentKey, SysAttMain attMain, String fdName) throws Exception {
		if ("send".equals(fdName)) {
			KmImissiveSendMain kmImissiveSendMain = (KmImissiveSendMain) model;
			SysAttMain sysAttMain = getKmImissiveSendMainService().addCreateAtt(attMain, kmImissiveSendMain);
			sysAttMain.setFdAttType("byte");
			sysAttMain.setFdModelId(kmImissiveSendMain.getFdId());
			sysAttMain.setFdKey(contentKey + "_pdfCh");
			sysAttMain.setDocCreateTime(new Date());
			sysAttMain.setFdModelName(modelSendName);
			// Saves the fields set above; addCreateAtt's own values for key, model id and model
			// name are overwritten first.
			getSysAttMainService().update(sysAttMain);
			kmImissiveSendMain.setFdIsChangePdf("1");
			getKmImissiveSendMainService().update(kmImissiveSendMain);
			logger.info("装换pdf...sysAttMain:" + sysAttMain);
		}
		if ("receive".equals(fdName)) {
			KmImissiveReceiveMain kmImissiveReceiveMain = (KmImissiveReceiveMain) model;
			SysAttMain sysAttMain = getKmImissiveSendMainService().addCreateAtt(attMain, kmImissiveReceiveMain);
			sysAttMain.setFdAttType("byte");
			sysAttMain.setFdModelId(kmImissiveReceiveMain.getFdId());
			sysAttMain.setFdKey(contentKey + "_pdfCh");
			sysAttMain.setDocCreateTime(new Date());
			sysAttMain.setFdModelName(modelReceiveName);
			getSysAttMainService().update(sysAttMain);
			kmImissiveReceiveMain.setFdIsChangePdf("1");
			getKmImissiveReceiveMainService().update(kmImissiveReceiveMain);
			logger.info("装换pdf...sysAttMain:" + sysAttMain);
		}
		if ("sign".equals(fdName)) {
			KmImissiveSignMain kmImissiveSignMain = (KmImissiveSignMain) model;
			SysAttMain sysAttMain = getKmImissiveSendMainService().addCreateAtt(attMain, kmImissiveSignMain);
			sysAttMain.setFdAttType("byte");
			sysAttMain.setFdModelId(kmImissiveSignMain.getFdId());
			sysAttMain.setFdKey(contentKey + "_pdfCh");
			sysAttMain.setDocCreateTime(new Date());
			sysAttMain.setFdModelName(modelSignName);
			getSysAttMainService().update(sysAttMain);
			kmImissiveSignMain.setFdIsChangePdf("1");
			getKmImissiveSignMainService().update(kmImissiveSignMain);
			logger.info("装换pdf...sysAttMain:" + sysAttMain);
		}
	}

	@Override
	public void handleSignFinish(String taskWsid, String fileBase64) throws Exception {
		
	}

	@Override
	public ISignTask buildSignTask() {
		return null;
	}

	@Override
	public ISignTaskFile buildSignTaskFile() {
		return null;
	}

	@Override
	public ISignTaskSigner buildSignTaskSigner() {
		return null;
	}

	@Override
	public void finishSignByModelId(String modelId) throws Exception {
		
	}

	@Override
	public String getTaskIdByModelId(String modelId) throws Exception {
		return null;
	}

	@Override
	public void addSignTask(ISignTask signTask, String ekpUrl) throws Exception {
		
	}

	private ISysAttUploadService sysAttUploadService;

	public ISysAttUploadService getAttUploadService() {
		if (sysAttUploadService == null) {
			sysAttUploadService = (ISysAttUploadService) SpringBeanUtil.getBean("sysAttUploadService");
		}
		return sysAttUploadService;
	}

	/**
	 * 回调接口
	 * @param params
	 * @throws Exception
	 */
	@Override
	public void handleSign(JSONObject params) throws Exception {
		// Declared outside the try so the finally block can close it on every path.
		InputStream fileInputStream = null;
		logger.info("cfca-Callback start");
		try {
			// The callback payload is reparsed from its string form into a fresh JSONObject before
			// fields are read.
			JSONObject jsonobj = JSON.parseObject(params.toString());
			logger.info("cfca-Callback content:"+jsonobj);
			String action = jsonobj.getString("action");
			// A FINISH notification carries nothing to store, so it returns before any attachment
			// or out-sign record is created.
			if ("FINISH".equals(action)) {
				return;
			}
			String fileBase64 = jsonobj.getString("fileBase64");
			String taskId = jsonobj.getString("taskWsid");
			String signerWsid = jsonobj.getString("signerWsid");
			// The "fileName" field carries the signKey that fillData put in the file info, so it
			// is one of "send", "receive" or "sign".
			String signKey = jsonobj.getString("fileName");
			// getFileName and getFileKey each reload the document, and getFileName calls
			// getFileKey itself. For an unrecognized signKey the name is null, and the substring
			// call throws NullPointerException before anything is stored.
			String fileName = getFileName(taskId, signKey);
			// Strips the extension of the original content file, for example "notice.docx" becomes
			// "notice" and is stored as "notice.pdf". A name without a dot gives lastIndexOf -1,
			// and substring throws.
			fileName = fileName.substring(0, fileName.lastIndexOf("."));
			String fileKey = getFileKey(taskId, signKey);

			// 组装数据
			fileInputStream = new ByteArrayInputStream(Base64.decodeBase64(fileBase64));
			SysAttMain attMain = new SysAttMain();
			attMain.setFdFileName(fileName + ".pdf");
			attMain.setDocCreateTime(new Date());
			attMain.setFdContentType(FileMimeTypeUtil.getContentType(fileName + ".pdf"));
			attMain.setFdAttType(SysAttBase.ATTACHMENT_TYPE_BYTE);
			attMain.setFdAttLocation(SysAttBase.ATTACHMENT_LOCATION_FILE);
			// For example "mainonline_pdf"; addCheckPdf looks for this key to skip creating its
			// own PDF copy.
			attMain.setFdKey(fileKey + "_pdf");
			attMain.setInputStream(fileInputStream);
			// Nothing has been read yet, so available() on the ByteArrayInputStream equals the
			// decoded byte count.
			attMain.setFdSize((double) fileInputStream.available());
			attMain.setFdModelId(taskId);

			if ("send".equals(signKey))
				attMain.setFdModelName(modelSendName);

			if ("receive".equals(signKey))
				attMain.setFdModelName(modelReceiveName);

			if ("sign".equals(signKey))
				attMain.setFdModelName(modelSignName);

			attMain.setFdCreatorId(signerWsid);
			// The attachment is stored before the out-sign record, so if adding it throws, no
			// record is written for this signer.
			addSignTaskSignFile(attMain);
			logger.info("新增附件:" + fileName);

			// The task id is the document id and the signer id is a user id, matching fillData's
			// taskWsid and signerWsid.
			addOutSign(taskId, signerWsid);

		} catch (Exception e) {
			throw e;
		} finally {
			if (fileInputStream != null) {
				IOUtils.closeQuietly(fileInputStream);
			}
		}
	}

	/**
	 * handleSign stores its signed PDF through this method, which passes the attachment straight
	 * to the attachment service.
	 */
	@Override
	public void addSignTaskSignFile(SysAttMain attMain) throws Exception {
		getSysAttMainService().add(attMain);
	}

	@Override
	public ISignatureService getSignService() throws Exception {
		return null;
	}

	/**
	 * Returns the file name of the first attachment under the document's content key. That lookup
	 * throws IndexOutOfBoundsException when there is none, and the method returns null for an
	 * unrecognized signKey.
	 */
	private String getFileName(String taskId, String signKey) throws Exception {
		String contentKey = getFileKey(taskId, signKey);
		String fileName = null;
		if ("send".equals(signKey)) {
			KmImissiveSendMain kmImissiveSendMain = (KmImissiveSendMain) getKmImissiveSendMainService()
					.findByPrimaryKey(taskId);

			List<SysAttMain> onlineAtt = getSysAttMainService().findByModelKey(
					ModelUtil.getModelClassName(kmImissiveSendMain), kmImissiveSendMain.getFdId(), contentKey);
			fileName = onlineAtt.get(0).getFdFileName();
		}
		if ("receive".equals(signKey)) {
			KmImissiveReceiveMain kmImissiveReceiveMain = (KmImissiveReceiveMain) getKmImissiveReceiveMainService()
					.findByPrimaryKey(taskId);
			List<SysAttMain> onlineAtt = getSysAttMainService().findByModelKey(
					ModelUtil.getModelClassName(kmImissiveReceiveMain), kmImissiveReceiveMain.getFdId(), contentKey);
			fileName = onlineAtt.get(0).getFdFileName();
		}
		if ("sign".equals(signKey)) {
			KmImissiveSignMain kmImissiveSignMain = (KmImissiveSignMain) getKmImissiveSignMainService()
					.findByPrimaryKey(taskId);
			List<SysAttMain> onlineAtt = getSysAttMainService()
					.findByModelKey(ModelUtil.getModelClassName(kmImissiveSignMain),
							kmImissiveSignMain.getFdId(), contentKey);
			fileName = onlineAtt.get(0).getFdFileName();
		}
		return fileName;
	}

	/**
	 * Applies the rule "editonline" when fdNeedContent is "1", else "mainonline". It returns an
	 * empty string for an unrecognized signKey, and each call loads the document again.
	 */
	private String getFileKey(String taskId, String signKey) throws Exception {
		String contentKey = "";
		if ("send".equals(signKey)) {
			KmImissiveSendMain kmImissiveSendMain = (KmImissiveSendMain) getKmImissiveSendMainService()
					.findByPrimaryKey(taskId);
			if ("1".equals(kmImissiveSendMain.getFdNeedContent())) {
				contentKey = "editonline";
			} else {
				contentKey = "mainonline";
			}
		}
		if ("receive".equals(signKey)) {
			KmImissiveReceiveMain kmImissiveReceiveMain = (KmImissiveReceiveMain) getKmImissiveReceiveMainService()
					.findByPrimaryKey(taskId);
			if ("1".equals(kmImissiveReceiveMain.getFdNeedContent())) {
				contentKey = "editonline";
			} else {
				contentKey = "mainonline";
			}
		}
		if ("sign".equals(signKey)) {
			KmImissiveSignMain kmImissiveSignMain = (KmImissiveSignMain) getKmImissiveSignMainService()
					.findByPrimaryKey(taskId);
			if ("1".equals(kmImissiveSignMain.getFdNeedContent())) {
				contentKey = "editonline";
			} else {
				contentKey = "mainonline";
			}
		}
		return contentKey;
	}

	/**
	 * Records that orgId has signed the document signId, keeping at most one record per document
	 * and signer as seen by this check. The signer's org element is loaded first and set as
	 * docCreator; the where block matches on that creator's id.
	 */
	private void addOutSign(String signId, String orgId) throws Exception {
		SysOrgElement orgKey = (SysOrgElement) getSysOrgElementService().findByPrimaryKey(orgId);
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("kmImissiveOutSign.fdMainId=:fdMainId and kmImissiveOutSign.docCreator.fdId =:docCreatorId");
		hqlInfo.setParameter("fdMainId", signId);
		hqlInfo.setParameter("docCreatorId", orgId);
		KmImissiveOutSign kmImissiveOutSign = (KmImissiveOutSign) findFirstOne(hqlInfo);
		// 已提交申请，则不重复申请
		if (kmImissiveOutSign != null) {
			// An existing record for the same document and signer ends the call, so repeated
			// callbacks do not add duplicates.
			return;
		}
		if (kmImissiveOutSign == null) {
			KmImissiveOutSign outsign = new KmImissiveOutSign();
			outsign.setFdMainId(signId);
			// The status starts empty; addLogAndGetSignUrl treats anything other than "02" as not
			// finished.
			outsign.setFdStatus("");
			outsign.setFdType(KmImissiveOutSignServiceImp.outsign_type_cfca);
			outsign.setDocCreator(orgKey);
			add(outsign);
		}

	}

	/**
	 * True when any out-sign record exists for the document, whatever its signer, type or status.
	 */
	@Override
	public boolean checkSign(String modelId) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("kmImissiveOutSign.fdMainId=:fdMainId");
		hqlInfo.setParameter("fdMainId", modelId);
		KmImissiveOutSign kmImissiveOutSign = (KmImissiveOutSign) findFirstOne(hqlInfo);
		if (kmImissiveOutSign != null) {
			return true;
		}
		return false;
	}
    /**
	 * 判断转换的ofd文件有没有完成,不管是手动转换还是自动转换,给前端返回跳转标识
	 */
	@Override
	public Boolean checkConvertOfdDone(String fdModelId,String fdModelName) throws Exception{
		Boolean existOfd = Boolean.FALSE;
		// A blank id or model name skips every query and returns false.
		if(StringUtils.isNotBlank(fdModelId) && StringUtils.isNotBlank(fdModelName)) {
			HQLInfo hqlInfo = new HQLInfo();
			String whereBlock ="";
			// The HQL alias must match the entity being queried. Any model name other than the
			// send or receive constants is treated as the sign model.
			if(modelSendName.equals(fdModelName)) {
				whereBlock = "kmImissiveSendMain.fdId = :fdModelId";
			}else if(modelReceiveName.equals(fdModelName)) {
				whereBlock = "kmImissiveReceiveMain.fdId = :fdModelId";
			}else {
				whereBlock = "kmImissiveSignMain.fdId = :fdModelId";
			}
			hqlInfo.setWhereBlock(whereBlock);
			hqlInfo.setParameter("fdModelId", fdModelId);
			// Sets the entity the main service queries, since that service serves all three
			// document types.
			hqlInfo.setModelName(fdModelName);
			KmImissiveMain kmImissiveMain = (KmImissiveMain) getKmImissiveMainService().findFirstOne(hqlInfo);
			if(kmImissiveMain != null) {
				String contentKey = "";
				if ("1".equals(kmImissiveMain.getFdNeedContent())) {
					contentKey = "editonline";
				} else {
					contentKey = "mainonline";
				}
				List<SysAttMain> attList = getSysAttMainService().findByModelKey(fdModelName,
						kmImissiveMain.getFdId(), contentKey);
				// Only the first attachment under the content key is checked; an empty list leaves
				// the result false.
				if(attList.size() > 0) {
					SysAttMain att = attList.get(0);
					String fileExt = att.getFdFileName();
					// Keeps the extension with its dot in lower case, for example "Doc.OFD" gives
					// ".ofd". A name without a dot makes substring(-1) throw.
					fileExt = fileExt.substring(fileExt.lastIndexOf(".")).toLowerCase();
					// An OFD file counts directly only under "mainonline"; an "editonline" file,
					// even with an .ofd name, must pass the OFD atom check or the conversion check
					// instead.
					if("mainonline".equals(contentKey) && ".ofd".equals(fileExt)) {
						existOfd = Boolean.TRUE;
					}else {
						if (KmImissiveConfigUtil.checkExistOdfAtom(att)) {
							existOfd = Boolean.TRUE;
						} else {
							// The document is loaded again by primary key to read its
							// convertShowFlag; the result also requires a "convert_toOFD"
							// attachment.
							KmImissiveMain kmimissivemain = (KmImissiveMain) getKmImissiveMainService().findByPrimaryKey(fdModelId);
							String convertFlag = kmimissivemain.getConvertShowFlag();
							if (StringUtil.isNotNull(convertFlag) && "toOFD".equals(convertFlag)) {
								List<SysAttMain> convertAtt = getSysAttMainService().findByModelKey(fdModelName,
										kmImissiveMain.getFdId(), "convert_toOFD");
								if (convertAtt.size() > 0) {
									existOfd = Boolean.TRUE;
								}
							}
						}
					}
				}
			}
		}
		return existOfd;
	}
	/**
	 * Returns null unless the signatoryType parameter equals the literal below, ignoring case, and
	 * the current user has an out-sign record for signId. The query sorts by fdOrder descending,
	 * so the first result is the record with the highest order. With configuration choice "1", the
	 * URL comes from the signing service using the record's fdSignatoryId. Otherwise the method
	 * returns the marker "SaasTrue" when the status is "02" and "SaasFalse" for any other status,
	 * including the empty one that addOutSign sets.
	 */
	@Override
	public String addLogAndGetSignUrl(RequestContext requestContext) throws Exception {
		String signUrl = null;
		String signatoryType = requestContext.getParameter("signatoryType");
		if(StringUtils.isNotBlank(signatoryType) && "eqb".equalsIgnoreCase(signatoryType)) {
			String signId = requestContext.getParameter("signId");
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setWhereBlock("kmImissiveOutSign.fdMainId = :fdModelId and kmImissiveOutSign.docCreator.fdId = :userId");
			hqlInfo.setParameter("fdModelId",signId);
			hqlInfo.setParameter("userId", UserUtil.getUser().getFdId());
			hqlInfo.setOrderBy("kmImissiveOutSign.fdOrder desc");
			KmImissiveOutSign kmImissiveOutSign = (KmImissiveOutSign) findFirstOne(hqlInfo);
			if(kmImissiveOutSign != null) {
				String eqbVersion = KmImissiveConfigUtil.getEqbSignatureChoice();
				if("1".equals(eqbVersion)) {
					String bizNo=kmImissiveOutSign.getFdSignatoryId();
					signUrl = getKmImissiveEqbSignService().getEqbSignUrl(bizNo);
				}else {
					String status = kmImissiveOutSign.getFdStatus();
					if("02".equals(status)) {
						signUrl = "SaasTrue";
					}else {
						signUrl = "SaasFalse";
					}
				}
			}
		}
		return signUrl;
	}

}
