package com.selnotix.kmss.km.imissive.service.spring;
import com.selnotix.kmss.km.imissive.model.KmImissiveMain;
import com.selnotix.kmss.km.imissive.model.KmImissiveReceiveMain;
import com.selnotix.kmss.km.imissive.model.KmImissiveReg;
import com.selnotix.kmss.km.imissive.service.IKmImissiveReceiveMainService;
import com.selnotix.kmss.km.imissive.util.ImissiveUtil;
import com.selnotix.kmss.km.imissive.util.KmImissiveConfigUtil;
import com.selnotix.kmss.kms.multidoc.interfaces.IFileDataService;
import com.selnotix.kmss.sys.archives.interfaces.IArchAutoFileDataService;
import com.selnotix.kmss.sys.archives.interfaces.IArchFileDataService;
import com.selnotix.kmss.sys.attachment.model.SysAttMain;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.StringUtil;
import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import org.springframework.context.ApplicationListener;

/**
 * Receive-document service built on the main service. The methods shown copy a receive record's
 * attachments and permission settings onto a KmImissiveReg registration.
 */
public class KmImissiveReceiveMainServiceImp extends KmImissiveMainServiceImp implements IKmImissiveReceiveMainService,
        ApplicationListener,
	 IFileDataService, IArchFileDataService, IArchAutoFileDataService {

	/**
	 * 将收文的附件拷贝到登记记录上。正文的拷贝方式由fdContentType决定（1:word；0:pdf；2:ofd；其他:已有的pdf和ofd）
	 */
	private void addRegAtt(KmImissiveReceiveMain kmImissiveReceiveMain,
			KmImissiveReg kmImissiveReg, String fdContentType, String fdAttStr)
			throws Exception {
		String onlineAttIds = "";
		String commonAttIds = "";
		String yqqAttIds = "";
		String eqbPdfAttIds = "";
		String eqbOfdAttIds = "";
		String ofdCyAttIds = "";
		String ofdSsAttIds = "";
		String convertPdfIds = "";
		String convertOfdIds = "";
		String dianjuOfdAttIds = "";
		// getAll stays false throughout this method, so an attachment is copied only when its id
		// appears in the attIds text parsed from fdAttStr. With fdAttStr null or empty, every id
		// list stays empty and nothing is copied.
		Boolean getAll = false;
		if (StringUtil.isNotNull(fdAttStr)) {
			getAll = false;
			JSONArray json = JSONArray.fromObject(fdAttStr);
            if (json.size() > 0) {
                for (int i = 0; i < json.size(); i++) {
                    JSONObject jsonObj = json.getJSONObject(i);
                    // getString in net.sf.json throws when the key is missing, so every entry must
                    // carry both attKey and attIds.
                    String attKey = jsonObj.getString("attKey");
                    // Both online keys feed the same id list. If fdAttStr holds several entries
                    // for one key, the last entry wins.
                    if ("editonline".equals(attKey) || "mainonline".equals(attKey)) {
                        onlineAttIds = jsonObj.getString("attIds");
                    }
                    if ("attachment".equals(attKey)) {
                        commonAttIds = jsonObj.getString("attIds");
                    }
                    // yqq签章的附件id
                    if ("yqqSigned".equals(attKey)) {
                        yqqAttIds = jsonObj.getString("attIds");
                    }
                    // eqb签章的pdf
                    if ("eqbSign".equals(attKey)) {
                        eqbPdfAttIds = jsonObj.getString("attIds");
                    }
                    // eqb签章的ofd
                    if ("ofdEqbSign".equals(attKey)) {
                        eqbOfdAttIds = jsonObj.getString("attIds");
                    }
                    // ofdCySign签章的ofd
                    if ("ofdCySign".equals(attKey)) {
                        ofdCyAttIds = jsonObj.getString("attIds");
                    }
                    // ofdSursenSign签章的ofd
                    if ("ofdSursenSign".equals(attKey)) {
                        ofdSsAttIds = jsonObj.getString("attIds");
                    }
                    // 正文转pdf的附件id
                    if ("convert_toPDF".equals(attKey)) {
                        convertPdfIds = jsonObj.getString("attIds");
                    }
                    // 正文转ofd的附件id
                    if ("convert_toOFD".equals(attKey)) {
                        convertOfdIds = jsonObj.getString("attIds");
                    }
                    // 点聚的ofd
                    if ("dianjuSign".equals(attKey)) {
                        dianjuOfdAttIds = jsonObj.getString("attIds");
                    }
                }
            }
		}

		SysAttMain sysAttMain = null;
		// 正文
 		List<SysAttMain> onlineAtt = new ArrayList<SysAttMain>();
		String contentKey = "";
		// fdNeedContent "1" reads the body from "editonline". Any other value, null included,
		// reads "mainonline".
		if("1".equals(kmImissiveReceiveMain.getFdNeedContent())) {
			contentKey = "editonline";
		}else {
			contentKey = "mainonline";
		}
		onlineAtt = this.getSysAttMainService().findByModelKey(
				ModelUtil.getModelClassName(kmImissiveReceiveMain),
				kmImissiveReceiveMain.getFdId(), contentKey);
		if (onlineAtt.size() > 0) {
			SysAttMain tempAtt = onlineAtt.get(0);
			// Membership is a substring test on the raw attIds text, so an id counts if it occurs
			// anywhere in it, with no separator check. Only the first attachment under the content
			// key is considered.
			if (getAll || onlineAttIds.indexOf(tempAtt.getFdId()) > -1) {
				SysAttMain att = onlineAtt.get(0);
				// fdContentType "1" asks for the Word body. Any other value still falls back to
				// Word when neither a converted pdf nor ofd exists.
				Boolean isWord = "1".equals(fdContentType);
				boolean existPdf = KmImissiveConfigUtil.checkExistPdf(att);
				boolean existOfd = KmImissiveConfigUtil.checkExistOdf(att);
				// 转换的pdf和ofd都没有的情况下，复制word文件
				if (!existPdf && !existOfd) {
					isWord = true;
				}
				if (isWord) {
					addDeliverWord(kmImissiveReg, kmImissiveReceiveMain, att);
				}else {
					if("0".equals(fdContentType)) {
						addDeliverPdfByConfig(kmImissiveReceiveMain, kmImissiveReg, att);
					}else if("2".equals(fdContentType)) {
						addDeliverOfdByConfig(kmImissiveReceiveMain, kmImissiveReg, att);
					}else {
						// This branch runs only when at least one of pdf or ofd exists, because
						// otherwise isWord was forced true. When both exist, both are copied.
						if (existPdf) {
							addDeliverPdfByConfig(kmImissiveReceiveMain, kmImissiveReg, att);
						}
						if (existOfd) {
							addDeliverOfdByConfig(kmImissiveReceiveMain, kmImissiveReg, att);
						}
					}
				}
			}
		}
		List commonAtt = this.getSysAttMainService().findByModelKey(ModelUtil.getModelClassName(kmImissiveReceiveMain),
				kmImissiveReceiveMain.getFdId(), "attachment");
		if (commonAtt.size() > 0) {
			for (int i = 0; i < commonAtt.size(); i++) {
				SysAttMain tempAtt = (SysAttMain) commonAtt.get(i);
				if (getAll || commonAttIds.indexOf(tempAtt.getFdId()) > -1) {
					// The copy is re-pointed to the registration by model id and model name,
					// stored with attachment type "byte", and then saved.
					sysAttMain = ImissiveUtil.clone(tempAtt);
					sysAttMain.setFdAttType("byte");
					sysAttMain.setFdModelId(kmImissiveReg.getFdId());
					// Ordinary attachments are filed on the registration under "regAtt", while
					// each signed or converted copy below keeps its source key.
					sysAttMain.setFdKey("regAtt");
					sysAttMain.setFdModelName("com.selnotix.kmss.km.imissive.model.KmImissiveReg");
					this.getSysAttMainService().update(sysAttMain);
				}
			}
		}
		// yqq签章的附件，仅拷贝
		List yqqSignedAtt = getSysAttMainService().findByModelKey(ModelUtil.getModelClassName(kmImissiveReceiveMain),
				kmImissiveReceiveMain.getFdId(), "yqqSigned");
		if (yqqSignedAtt.size() > 0) {
			for (int i = 0; i < yqqSignedAtt.size(); i++) {
				SysAttMain tempAtt = (SysAttMain) yqqSignedAtt.get(i);
				if (getAll || yqqAttIds.indexOf(tempAtt.getFdId()) > -1) {
					SysAttMain sysAttMainYqq = ImissiveUtil.clone(tempAtt);
					sysAttMainYqq.setFdAttType("byte");
					sysAttMainYqq.setFdModelId(kmImissiveReg.getFdId());
					sysAttMainYqq.setFdKey("yqqSigned");
					sysAttMainYqq.setFdModelName("com.selnotix.kmss.km.imissive.model.KmImissiveReg");
					this.getSysAttMainService().update(sysAttMainYqq);
				}
			}
		}
		// eqb签章的pdf附件
		List eqbSignPdfAtt = getSysAttMainService().findByModelKey(ModelUtil.getModelClassName(kmImissiveReceiveMain),
				kmImissiveReceiveMain.getFdId(), "eqbSign");
		if (eqbSignPdfAtt.size() > 0) {
			for (int i = 0; i < eqbSignPdfAtt.size(); i++) {
				SysAttMain tempAtt = (SysAttMain) eqbSignPdfAtt.get(i);
				if (getAll || eqbPdfAttIds.indexOf(tempAtt.getFdId()) > -1) {
					SysAttMain sysAttMainEqb = ImissiveUtil.clone(tempAtt);
					sysAttMainEqb.setFdAttType("byte");
					sysAttMainEqb.setFdModelId(kmImissiveReg.getFdId());
					sysAttMainEqb.setFdKey("eqbSign");
					sysAttMainEqb.setFdModelName("com.selnotix.kmss.km.imissive.model.KmImissiveReg");
					this.getSysAttMainService().update(sysAttMainEqb);
				}
			}
		}
		// eqb签章的ofd附件
		List ofdEqbSignAtt = getSysAttMainService().findByModelKey(ModelUtil.getModelClassName(kmImissiveReceiveMain),
				kmImissiveReceiveMain.getFdId(), "ofdEqbSign");
		if (ofdEqbSignAtt.size() > 0) {
			for (int i = 0; i < ofdEqbSignAtt.size(); i++) {
				SysAttMain tempAtt = (SysAttMain) ofdEqbSignAtt.get(i);
				if (getAll || eqbOfdAttIds.indexOf(tempAtt.getFdId()) > -1) {
					SysAttMain sysAttMainEqb = ImissiveUtil.clone(tempAtt);
					sysAttMainEqb.setFdAttType("byte");
					sysAttMainEqb.setFdModelId(kmImissiveReg.getFdId());
					sysAttMainEqb.setFdKey("ofdEqbSign");
					sysAttMainEqb.setFdModelName("com.selnotix.kmss.km.imissive.model.KmImissiveReg");
					this.getSysAttMainService().update(sysAttMainEqb);
				}
			}
		}

		// 数字签章(ofdCySign)附件关联
		List ofdCySigndAtt = this.getSysAttMainService().findByModelKey(
				ModelUtil.getModelClassName(kmImissiveReceiveMain), kmImissiveReceiveMain.getFdId(),
				"ofdCySign");
		if (ofdCySigndAtt.size() > 0) {
			for (int i = 0; i < ofdCySigndAtt.size(); i++) {
				SysAttMain tempAtt = (SysAttMain) ofdCySigndAtt.get(i);
				if (getAll || ofdCyAttIds.indexOf(tempAtt.getFdId()) > -1) {
					SysAttMain sysAttOfdCy = ImissiveUtil.clone(tempAtt);
					sysAttOfdCy.setFdAttType("byte");
					sysAttOfdCy.setFdModelId(kmImissiveReg.getFdId());
					sysAttOfdCy.setFdKey("ofdCySign");
					sysAttOfdCy.setFdModelName("com.selnotix.kmss.km.imissive.model.KmImissiveReg");
					this.getSysAttMainService().update(sysAttOfdCy);
				}
			}
		}
		// 数字签章(ofdSursenSign)附件关联
		List ofdSsSigndAtt = this.getSysAttMainService().findByModelKey(
				ModelUtil.getModelClassName(kmImissiveReceiveMain), kmImissiveReceiveMain.getFdId(),
				"ofdSursenSign");
		if (ofdSsSigndAtt.size() > 0) {
			for (int i = 0; i < ofdSsSigndAtt.size(); i++) {
				SysAttMain tempAtt = (SysAttMain) ofdSsSigndAtt.get(i);
				if (getAll || ofdSsAttIds.indexOf(tempAtt.getFdId()) > -1) {
					SysAttMain sysAttOfdSs = ImissiveUtil.clone(tempAtt);
					sysAttOfdSs.setFdAttType("byte");
					sysAttOfdSs.setFdModelId(kmImissiveReg.getFdId());
					sysAttOfdSs.setFdKey("ofdSursenSign");
					sysAttOfdSs.setFdModelName("com.selnotix.kmss.km.imissive.model.KmImissiveReg");
					this.getSysAttMainService().update(sysAttOfdSs);
				}
			}
		}
		// 拷贝收文转换后的正文(pdf)
		List convertPdfAtt = this.getSysAttMainService().findByModelKey(
				ModelUtil.getModelClassName(kmImissiveReceiveMain), kmImissiveReceiveMain.getFdId(),
				"convert_toPDF");
		if (convertPdfAtt.size() > 0) {
			for (int i = 0; i < convertPdfAtt.size(); i++) {
				SysAttMain tempAtt = (SysAttMain) convertPdfAtt.get(i);
				if (getAll || convertPdfIds.indexOf(tempAtt.getFdId()) > -1) {
					SysAttMain sysAttToPdf = ImissiveUtil.clone(tempAtt);
					sysAttToPdf.setFdAttType("byte");
					sysAttToPdf.setFdModelId(kmImissiveReg.getFdId());
					sysAttToPdf.setFdKey("convert_toPDF");
					sysAttToPdf.setFdModelName("com.selnotix.kmss.km.imissive.model.KmImissiveReg");
					this.getSysAttMainService().update(sysAttToPdf);
				}
			}
		}
		// 拷贝收文转换(ofd)
		List convertOdfAtt = this.getSysAttMainService().findByModelKey(
				ModelUtil.getModelClassName(kmImissiveReceiveMain), kmImissiveReceiveMain.getFdId(),
				"convert_toOFD");
		if (convertOdfAtt.size() > 0) {
			for (int i = 0; i < convertOdfAtt.size(); i++) {
				SysAttMain tempAtt = (SysAttMain) convertOdfAtt.get(i);
				if (getAll || convertOfdIds.indexOf(tempAtt.getFdId()) > -1) {
					SysAttMain sysAttToOfd = ImissiveUtil.clone(tempAtt);
					sysAttToOfd.setFdAttType("byte");
					sysAttToOfd.setFdModelId(kmImissiveReg.getFdId());
					sysAttToOfd.setFdKey("convert_toOFD");
					sysAttToOfd.setFdModelName("com.selnotix.kmss.km.imissive.model.KmImissiveReg");
					this.getSysAttMainService().update(sysAttToOfd);
				}
			}
		}
		// 拷贝点聚签章的ofd
		List ofdDianJuSigndAtt = this.getSysAttMainService().findByModelKey(
				ModelUtil.getModelClassName(kmImissiveReceiveMain), kmImissiveReceiveMain.getFdId(),
				"dianjuSign");
		if (ofdDianJuSigndAtt.size() > 0) {
			for (int i = 0; i < ofdDianJuSigndAtt.size(); i++) {
				SysAttMain dianjuAtt = (SysAttMain) ofdDianJuSigndAtt.get(i);
				if (getAll || dianjuOfdAttIds.indexOf(dianjuAtt.getFdId()) > -1) {
					SysAttMain sysAttMainDianJu = ImissiveUtil.clone(dianjuAtt);
					sysAttMainDianJu.setFdAttType("byte");
					sysAttMainDianJu.setFdModelId(kmImissiveReg.getFdId());
					sysAttMainDianJu.setFdKey("dianjuSign");
					sysAttMainDianJu.setFdModelName("com.selnotix.kmss.km.imissive.model.KmImissiveReg");
					this.getSysAttMainService().update(sysAttMainDianJu);
				}
			}
		}
	}


	private void addDeliverWpsCenterPdf(KmImissiveReg kmImissiveReg, KmImissiveReceiveMain kmImissiveReceiveMain,
			SysAttMain att) throws Exception {
		// Each deliver helper records on the registration which form its body took: "5" here, "6"
		// for the WpsCenter ofd, "4" for the wps pdf and "3" for the wps ofd.
		kmImissiveReg.setFdContentType("5");

		SysAttMain sysAttMain = this.addCreateAttWpsCenterPDF(att, kmImissiveReceiveMain);
		sysAttMain.setFdAttType("byte");
		sysAttMain.setFdModelId(kmImissiveReg.getFdId());
		// The body attachment is keyed by the registration's own id rather than a fixed key, so
		// lookups for it must use that id.
		sysAttMain.setFdKey(kmImissiveReg.getFdId());
		sysAttMain.setFdModelName("com.selnotix.kmss.km.imissive.model.KmImissiveReg");
		this.getSysAttMainService().update(sysAttMain);
	}

	private void addDeliverWpsCenterOfd(KmImissiveReg kmImissiveReg, KmImissiveReceiveMain kmImissiveReceiveMain,
			SysAttMain att) throws Exception {
		// Content type "6" marks a WpsCenter ofd body. The attachment key is the registration id,
		// as in the pdf variant.
		kmImissiveReg.setFdContentType("6");
		SysAttMain sysAttMain = this.addCreateAttWpsCenterOFD(att, kmImissiveReceiveMain);
		sysAttMain.setFdAttType("byte");
		sysAttMain.setFdModelId(kmImissiveReg.getFdId());
		sysAttMain.setFdKey(kmImissiveReg.getFdId());
		sysAttMain.setFdModelName("com.selnotix.kmss.km.imissive.model.KmImissiveReg");
		this.getSysAttMainService().update(sysAttMain);
	}

	private void addDeliverWpsPdf(KmImissiveReg kmImissiveReg, KmImissiveReceiveMain kmImissiveReceiveMain, SysAttMain att) throws Exception {
		// Content type "4" marks a wps pdf body.
		kmImissiveReg.setFdContentType("4");
		SysAttMain sysAttMain = this.addCreateAttWpsPDF(att, kmImissiveReceiveMain);
		sysAttMain.setFdAttType("byte");
		sysAttMain.setFdModelId(kmImissiveReg.getFdId());
		sysAttMain.setFdKey(kmImissiveReg.getFdId());
		sysAttMain.setFdModelName("com.selnotix.kmss.km.imissive.model.KmImissiveReg");
		this.getSysAttMainService().update(sysAttMain);
	}


	/**
	 * 按配置将word正文转化为pdf，返回转化后的附件。
	 * @param kmImissiveMain
	 * @param att
	 * @param fdModelName
	 * @throws Exception
	 */
    protected List<SysAttMain> addDeliverWpsPdf(KmImissiveMain kmImissiveMain, SysAttMain att, String fdModelName) throws Exception {
		// Always returns a one-element list holding the attachment produced by the configured pdf
		// conversion.
		List<SysAttMain> attList = new ArrayList<>();
		SysAttMain sysAttMain = this.addCreateAttConfigPDF(att, kmImissiveMain);
		attList.add(sysAttMain);
		return attList;
	}

	/**
	 * 按配置将word正文转化为ofd，返回转化后的附件。
	 * @param kmImissiveMain
	 * @param att
	 * @param fdModelName
	 * @throws Exception
	 */
    protected List<SysAttMain> addDeliverWpsOfd(KmImissiveMain kmImissiveMain, SysAttMain att,
			String fdModelName) throws Exception {
		// Always returns a one-element list holding the attachment produced by the configured ofd
		// conversion.
		List<SysAttMain> attList = new ArrayList<>();
		SysAttMain sysAttMain = this.addCreateAttConfigOFD(att, kmImissiveMain);
		attList.add(sysAttMain);
		return attList;
	}

	private void addDeliverWpsOfd(KmImissiveReg kmImissiveReg, KmImissiveReceiveMain kmImissiveReceiveMain, SysAttMain att) throws Exception {
		// Content type "3" marks a wps ofd body.
		kmImissiveReg.setFdContentType("3");
		SysAttMain sysAttMain = this.addCreateAttWpsOFD(att, kmImissiveReceiveMain);
		sysAttMain.setFdAttType("byte");
		sysAttMain.setFdModelId(kmImissiveReg.getFdId());
		sysAttMain.setFdKey(kmImissiveReg.getFdId());
		sysAttMain.setFdModelName("com.selnotix.kmss.km.imissive.model.KmImissiveReg");
		this.getSysAttMainService().update(sysAttMain);
	}

	/**
	 * Copies the download, copy and print restrictions from the receive record to the
	 * registration. The three flags are always overwritten, including with null.
	 */
	private void setAttAuth(KmImissiveReceiveMain kmImissiveReceiveMain,
			KmImissiveReg kmImissiveReg) {
		kmImissiveReg
				.setAuthAttNodownload(kmImissiveReceiveMain.getAuthAttNodownload());
		kmImissiveReg.setAuthAttNocopy(kmImissiveReceiveMain.getAuthAttNocopy());
		kmImissiveReg.setAuthAttNoprint(kmImissiveReceiveMain.getAuthAttNoprint());
		// Each permission list is copied into a new ArrayList, so the registration never shares
		// the receive record's collection. An empty source list leaves the registration's list as
		// it was. The getters must not return null, because isEmpty is called on them directly.
		if (!kmImissiveReceiveMain.getAuthAttDownloads().isEmpty()) {
			List attDownloads = new ArrayList();
			attDownloads.addAll(kmImissiveReceiveMain.getAuthAttDownloads());
			kmImissiveReg.setAuthAttDownloads(attDownloads);
		}
		if (!kmImissiveReceiveMain.getAuthAttCopys().isEmpty()) {
			List attCopys = new ArrayList();
			attCopys.addAll(kmImissiveReceiveMain.getAuthAttCopys());
			kmImissiveReg.setAuthAttCopys(attCopys);
		}
		if (!kmImissiveReceiveMain.getAuthAttPrints().isEmpty()) {
			List attPrints = new ArrayList();
			attPrints.addAll(kmImissiveReceiveMain.getAuthAttPrints());
			kmImissiveReg.setAuthAttPrints(attPrints);
		}
	}



}
