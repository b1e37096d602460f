package com.selnotix.kmss.km.imissive.service.spring;

import com.selnotix.kmss.km.imissive.model.KmImissiveReg;
import com.selnotix.kmss.km.imissive.model.KmImissiveSendMain;
import com.selnotix.kmss.km.imissive.service.IKmImissiveSendMainService;
import com.selnotix.kmss.km.imissive.service.ISysFormDataOperationService;
import com.selnotix.kmss.km.imissive.util.ImissiveUtil;
import com.selnotix.kmss.km.imissive.util.KmImissiveConfigUtil;
import com.selnotix.kmss.kms.multidoc.interfaces.IFileDataService;
import com.selnotix.kmss.sys.archives.interfaces.IArchAutoFileDataService;
import com.selnotix.kmss.sys.archives.interfaces.IArchFileDataService;
import com.selnotix.kmss.sys.attachment.model.SysAttMain;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationListener;

/**
 * Send-document service. Besides its own interface it listens for Spring application events and
 * serves file and archive data. This file handles copying a send document's attachments onto a
 * receiving registration.
 */
public class KmImissiveSendMainServiceImp extends KmImissiveMainServiceImp
						implements IKmImissiveSendMainService,
						ApplicationListener,
						IFileDataService,
						IArchFileDataService,
						IArchAutoFileDataService{

	private static final Logger logger = LoggerFactory.getLogger(KmImissiveSendMainServiceImp.class);

	/**
	 * 保存相关附件
	 * @throws Exception 
	 */
	private void addRegAtt(KmImissiveSendMain kmImissiveSendMain,KmImissiveReg kmImissiveReg,String fdContentType,String fdAttStr,Boolean getAllAtt) throws Exception {
		String onlineAttIds = "";
		String commonAttIds = "";
		String baseInfoAttIds = "";
		String yqqAttIds = "";
		String eqbPdfAttIds = "";
		String eqbOfdAttIds = "";
		String ofdCyAttIds = "";
		String dianjuOfdAttIds = "";
		String ofdSsAttIds = "";
		String convertPdfIds = "";
		String convertOfdIds = "";
		Boolean getAll = getAllAtt;
		// A non-empty selection string always switches getAll off, whatever getAllAtt says. When
		// fdAttStr is empty, getAllAtt is unboxed in the checks below, so it must not be null if
		// any source list has entries.
		if(StringUtil.isNotNull(fdAttStr)) {
			getAll = false;
			JSONArray json = JSONArray.fromObject(fdAttStr);
			if (json.size() > 0) {
				// Each entry is matched against every known attKey. If a key appears twice, the
				// later entry overwrites the earlier ids. Unknown keys are ignored, so their
				// attachments are copied only when getAll is set.
				for (int i = 0; i < json.size(); i++) {
				   JSONObject jsonObj = json.getJSONObject(i);
				   String attKey = jsonObj.getString("attKey");
				   // Both online keys feed the same id string, because only one of them is read
				   // below, depending on fdNeedContent.
				   if("editonline".equals(attKey) || "mainonline".equals(attKey)) {
					   onlineAttIds = jsonObj.getString("attIds");
				   }
				   if("attachment".equals(attKey)) {//普通附件
					   commonAttIds = jsonObj.getString("attIds");
				   }
				   if("baseInfoAtt".equals(attKey)) {//附件信息
					   baseInfoAttIds = jsonObj.getString("attIds");
				   }
				   if("yqqSigned".equals(attKey)) {//E签签署附件
					   yqqAttIds = jsonObj.getString("attIds");
				   }
				   if("eqbSign".equals(attKey)) {//E签签署附件（PDF）
					   eqbPdfAttIds = jsonObj.getString("attIds");
				   }
				   if("ofdEqbSign".equals(attKey)) {//E签签署附件（OFD）
					   eqbOfdAttIds = jsonObj.getString("attIds");
				   }
				   if("ofdCySign".equals(attKey)) {//OFD签章签署附件
					   ofdCyAttIds = jsonObj.getString("attIds");
				   }
				   if("dianjuSign".equals(attKey)) {//电桔签署附件
					   dianjuOfdAttIds = jsonObj.getString("attIds");
				   }
				   if("ofdSursenSign".equals(attKey)) {//山水签署附件（OFD）
					   ofdSsAttIds = jsonObj.getString("attIds");
				   }
				   if("convert_toPDF".equals(attKey)) {//转存PDF
					   convertPdfIds = jsonObj.getString("attIds");
				   }
				   if("convert_toOFD".equals(attKey)) {//转存OFD
					   convertOfdIds = jsonObj.getString("attIds");
				   }
				}
			}
		}
		List<SysAttMain> onlineAtt = new ArrayList<>();
		String contentKey = "";
		// fdNeedContent "1" keeps the body under "editonline"; any other value, including null,
		// reads "mainonline".
		if("1".equals(kmImissiveSendMain.getFdNeedContent())) {
			contentKey = "editonline";
		}else {
			contentKey = "mainonline";
		}
			onlineAtt = this.getSysAttMainService().
					findByModelKey(ModelUtil.getModelClassName(kmImissiveSendMain), 
							kmImissiveSendMain.getFdId(), contentKey);
		
		// No content attachment means no Word, PDF or OFD file is produced, and the registration's
		// content type is left as it was.
		if(onlineAtt.size() > 0) {
			SysAttMain tempAtt = onlineAtt.get(0);
			// Only the first attachment under the content key is considered. It is taken when
			// getAll is set or its fdId occurs anywhere in the selected id string, so the
			// separator used in attIds makes no difference.
			if(getAll || onlineAttIds.indexOf(tempAtt.getFdId()) > -1) {//选中的附件才拷贝，否则跳过
				SysAttMain att = onlineAtt.get(0);
				// fdContentType "1" requests Word.
				Boolean isWord = "1".equals(fdContentType);
				boolean existPdf = KmImissiveConfigUtil.checkExistPdf(att);//存在pdf才生成
				boolean existOfd = KmImissiveConfigUtil.checkExistOdf(att);//存在ofd才生成
				//没有pdf和ofd时需要生成word
				if(!existPdf && !existOfd) {
					isWord = true;
				}
				if(isWord) {
					this.addDeliverWord(kmImissiveReg, kmImissiveSendMain, att);
				}else if ("0".equals(fdContentType)){//pdf
					this.addDeliverPdfByConfig(kmImissiveSendMain,kmImissiveReg,att);
					
				}else if ("2".equals(fdContentType)) {//OFD
					this.addDeliverOfdByConfig(kmImissiveSendMain,kmImissiveReg,att);
					
				}else{//不指定格式，但是存在pdf和ofd附件的情况
					if(existPdf){//存在pdf
						this.addDeliverPdfByConfig(kmImissiveSendMain,kmImissiveReg, att);//生成pdf附件
					}
					if(existOfd){//存在Ofd
						this.addDeliverOfdByConfig(kmImissiveSendMain,kmImissiveReg, att);//生成ofd附件
					}
				}
			}
		}
			
		//普通附件 附件名称和大小可能一致，所以附件selectedAtt的不一定唯一，用fdId来判断
		List commonAtt = this.getSysAttMainService().
				findByModelKey(ModelUtil.getModelClassName(kmImissiveSendMain), 
						kmImissiveSendMain.getFdId(), "attachment");
		if(commonAtt.size() > 0) {
			for(int i = 0;i < commonAtt.size();i++) {
				SysAttMain tempAtt = (SysAttMain)commonAtt.get(i);
				if(getAll || commonAttIds.indexOf(tempAtt.getFdId()) > -1) {//选中的附件才克隆，避免附件名称和大小一致时克隆错
					// The copy is attached to the registration. The source attachment on the send
					// document is not re-parented here.
					SysAttMain sysAttMain = (SysAttMain) this.clone(tempAtt);
					// The copy is typed "byte" regardless of how the source was stored.
					sysAttMain.setFdAttType("byte");
					sysAttMain.setFdModelId(kmImissiveReg.getFdId());
					// Plain attachments are filed under "regAtt" on the registration. Every other
					// group below keeps its source key.
					sysAttMain.setFdKey("regAtt");
					sysAttMain.setFdModelName("com.selnotix.kmss.km.imissive.model.KmImissiveReg");
					this.getSysAttMainService().update(sysAttMain);
				}
			}
		}
		//附件信息
		List baseInfoAtt = this.getSysAttMainService().
				findByModelKey(ModelUtil.getModelClassName(kmImissiveSendMain), 
						kmImissiveSendMain.getFdId(), "baseInfoAtt");
		if(baseInfoAtt.size() > 0) {
			for(int i = 0;i < baseInfoAtt.size();i++) {
				SysAttMain tempAtt = (SysAttMain)baseInfoAtt.get(i);
				if(getAll || baseInfoAttIds.indexOf(tempAtt.getFdId()) > -1) {//选中的附件才克隆，避免附件名称和大小一致时克隆错
					SysAttMain sysAttMain = (SysAttMain) this.clone(tempAtt);
					sysAttMain.setFdAttType("byte");
					sysAttMain.setFdModelId(kmImissiveReg.getFdId());
					sysAttMain.setFdKey("baseInfoAtt");
					sysAttMain.setFdModelName("com.selnotix.kmss.km.imissive.model.KmImissiveReg");
					this.getSysAttMainService().update(sysAttMain);
				}
			}
		}
		//易签签章附件，不区分类型
		List yqqSignedAtt = this.getSysAttMainService().
				findByModelKey(ModelUtil.getModelClassName(kmImissiveSendMain), 
						kmImissiveSendMain.getFdId(), "yqqSigned");
		if(yqqSignedAtt.size() > 0) {
			for(int i = 0;i < yqqSignedAtt.size();i++) {
				SysAttMain tempAtt = (SysAttMain)yqqSignedAtt.get(i);
				if(getAll || yqqAttIds.indexOf(tempAtt.getFdId()) > -1) {//选中的附件才克隆，避免附件名称和大小一致时克隆错
					SysAttMain sysAttMain = (SysAttMain) this.clone(tempAtt);
					sysAttMain.setFdAttType("byte");
					sysAttMain.setFdModelId(kmImissiveReg.getFdId());
					sysAttMain.setFdKey("yqqSigned");
					sysAttMain.setFdModelName("com.selnotix.kmss.km.imissive.model.KmImissiveReg");
					this.getSysAttMainService().update(sysAttMain);
				}
			}
		}
		//e签宝签章附件，PDF
		List eqbSignPdfAtt = this.getSysAttMainService().
				findByModelKey(ModelUtil.getModelClassName(kmImissiveSendMain), 
						kmImissiveSendMain.getFdId(), "eqbSign");
		if(eqbSignPdfAtt.size() > 0) {
			for(int i = 0;i < eqbSignPdfAtt.size();i++) {
				SysAttMain tempAtt = (SysAttMain)eqbSignPdfAtt.get(i);
				if(getAll || eqbPdfAttIds.indexOf(tempAtt.getFdId()) > -1) {//选中的附件才克隆，避免附件名称和大小一致时克隆错
					// The e-signature groups copy through ImissiveUtil.clone rather than this
					// class's clone, so the debug log and the field resets in clone() do not apply
					// to them.
					SysAttMain sysAttMainEqb = ImissiveUtil.clone(tempAtt);
					sysAttMainEqb.setFdAttType("byte");
					sysAttMainEqb.setFdModelId(kmImissiveReg.getFdId());
					sysAttMainEqb.setFdKey("eqbSign");
					sysAttMainEqb.setFdModelName("com.selnotix.kmss.km.imissive.model.KmImissiveReg");
					this.getSysAttMainService().update(sysAttMainEqb);
				}
			}
		}
		//e签宝签章附件，OFD
		List ofdEqbSignAtt = this.getSysAttMainService().
				findByModelKey(ModelUtil.getModelClassName(kmImissiveSendMain), 
						kmImissiveSendMain.getFdId(), "ofdEqbSign");
		if(ofdEqbSignAtt.size() > 0) {
			for(int i = 0;i < ofdEqbSignAtt.size();i++) {
				SysAttMain tempAtt = (SysAttMain)ofdEqbSignAtt.get(i);
				if(getAll || eqbOfdAttIds.indexOf(tempAtt.getFdId()) > -1) {//选中的附件才克隆，避免附件名称和大小一致时克隆错
					SysAttMain sysAttMainEqb = ImissiveUtil.clone(tempAtt);
					sysAttMainEqb.setFdAttType("byte");
					sysAttMainEqb.setFdModelId(kmImissiveReg.getFdId());
					sysAttMainEqb.setFdKey("ofdEqbSign");
					sysAttMainEqb.setFdModelName("com.selnotix.kmss.km.imissive.model.KmImissiveReg");
					this.getSysAttMainService().update(sysAttMainEqb);
				}
			}
		}
		//OFD签章签署附件，不区分类型
		List ofdCySigndAtt = this.getSysAttMainService().
				findByModelKey(ModelUtil.getModelClassName(kmImissiveSendMain), 
						kmImissiveSendMain.getFdId(), "ofdCySign");
		if(ofdCySigndAtt.size() > 0) {
			for(int i = 0;i < ofdCySigndAtt.size();i++) {
				SysAttMain tempAtt = (SysAttMain)ofdCySigndAtt.get(i);
				if(getAll || ofdCyAttIds.indexOf(tempAtt.getFdId()) > -1) {//选中的附件才克隆，避免附件名称和大小一致时克隆错
					SysAttMain sysAttMain = (SysAttMain) this.clone(tempAtt);
					sysAttMain.setFdAttType("byte");
					sysAttMain.setFdModelId(kmImissiveReg.getFdId());
					sysAttMain.setFdKey("ofdCySign");
					sysAttMain.setFdModelName("com.selnotix.kmss.km.imissive.model.KmImissiveReg");
					this.getSysAttMainService().update(sysAttMain);
				}
			}
		}
		//电桔OFD签章签署附件
		List ofdDianJuSigndAtt = this.getSysAttMainService().
				findByModelKey(ModelUtil.getModelClassName(kmImissiveSendMain), 
						kmImissiveSendMain.getFdId(), "dianjuSign");
		if(ofdDianJuSigndAtt.size() > 0) {
			for(int i = 0;i < ofdDianJuSigndAtt.size();i++) {
				SysAttMain tempAtt = (SysAttMain)ofdDianJuSigndAtt.get(i);
				if(getAll || dianjuOfdAttIds.indexOf(tempAtt.getFdId()) > -1) {//选中的附件才克隆，避免附件名称和大小一致时克隆错
					SysAttMain sysAttMain = (SysAttMain) this.clone(tempAtt);
					sysAttMain.setFdAttType("byte");
					sysAttMain.setFdModelId(kmImissiveReg.getFdId());
					sysAttMain.setFdKey("dianjuSign");
					sysAttMain.setFdModelName("com.selnotix.kmss.km.imissive.model.KmImissiveReg");
					this.getSysAttMainService().update(sysAttMain);
				}
			}
		}
		
		//山水OFD签章签署附件
		List ofdSsSigndAtt = this.getSysAttMainService().
				findByModelKey(ModelUtil.getModelClassName(kmImissiveSendMain), 
						kmImissiveSendMain.getFdId(), "ofdSursenSign");
		if(ofdSsSigndAtt.size() > 0) {
			for(int i = 0;i < ofdSsSigndAtt.size();i++) {
				SysAttMain tempAtt = (SysAttMain)ofdSsSigndAtt.get(i);
				if(getAll || ofdSsAttIds.indexOf(tempAtt.getFdId()) > -1) {//选中的附件才克隆，避免附件名称和大小一致时克隆错
					SysAttMain sysAttMain = (SysAttMain) this.clone(tempAtt);
					sysAttMain.setFdAttType("byte");
					sysAttMain.setFdModelId(kmImissiveReg.getFdId());
					sysAttMain.setFdKey("ofdSursenSign");
					sysAttMain.setFdModelName("com.selnotix.kmss.km.imissive.model.KmImissiveReg");
					this.getSysAttMainService().update(sysAttMain);
				}
			}
		}
		
		//转存PDF附件
		List convertPdfAtt = this.getSysAttMainService().
				findByModelKey(ModelUtil.getModelClassName(kmImissiveSendMain), 
						kmImissiveSendMain.getFdId(), "convert_toPDF");
		if(convertPdfAtt.size() > 0) {
			for(int i = 0;i < convertPdfAtt.size();i++) {
				SysAttMain tempAtt = (SysAttMain)convertPdfAtt.get(i);
				if(getAll || convertPdfIds.indexOf(tempAtt.getFdId()) > -1) {//选中的附件才克隆，避免附件名称和大小一致时克隆错
					SysAttMain sysAttMain = (SysAttMain) this.clone(tempAtt);
					sysAttMain.setFdAttType("byte");
					sysAttMain.setFdModelId(kmImissiveReg.getFdId());
					sysAttMain.setFdKey("convert_toPDF");
					sysAttMain.setFdModelName("com.selnotix.kmss.km.imissive.model.KmImissiveReg");
					this.getSysAttMainService().update(sysAttMain);
				}
			}
		}
		
		//转存OFD附件
		List convertOdfAtt = this.getSysAttMainService().
				findByModelKey(ModelUtil.getModelClassName(kmImissiveSendMain), 
						kmImissiveSendMain.getFdId(), "convert_toOFD");
		if(convertOdfAtt.size() > 0) {
			for(int i = 0;i < convertOdfAtt.size();i++) {
				SysAttMain tempAtt = (SysAttMain)convertOdfAtt.get(i);
				if(getAll || convertOfdIds.indexOf(tempAtt.getFdId()) > -1) {//选中的附件才克隆，避免附件名称和大小一致时克隆错
					SysAttMain sysAttMain = (SysAttMain) this.clone(tempAtt);
					sysAttMain.setFdAttType("byte");
					sysAttMain.setFdModelId(kmImissiveReg.getFdId());
					sysAttMain.setFdKey("convert_toOFD");
					sysAttMain.setFdModelName("com.selnotix.kmss.km.imissive.model.KmImissiveReg");
					this.getSysAttMainService().update(sysAttMain);
				}
			}
		}
	}
	/**
	 * Creates and persists a detached copy of an attachment. It is public, so callers outside this
	 * class get the same unowned state.
	 */
	public SysAttMain clone(SysAttMain sysAttMain) throws Exception {
		if (logger.isDebugEnabled()) {
			logger.debug("复制附件处理：不存在附件流的情况。");
		}
		// 克隆新的附件
		SysAttMain copyAtt = (SysAttMain) sysAttMain.clone();
		copyAtt.setFdId(IDGenerator.generateID()); 
		copyAtt.setFdCreatorId(UserUtil.getUser().getFdId());
		copyAtt.setDocCreateTime(new Date());
		copyAtt.setFdModelId(null);
		copyAtt.setFdFilePath(null);
		this.getSysAttMainService().add(copyAtt);
		
		return copyAtt;
	}
	
	/**
	 * 生成wps PDF
	 * @param att
	 * @param kmImissiveReg
	 * @throws Exception
	 */
	private void addDeliverWpsCenterPdf(KmImissiveReg kmImissiveReg,
			KmImissiveSendMain kmImissiveSendMain, SysAttMain att) throws Exception {
		// Content type "5" marks a registration whose content came from the WPS center PDF
		// conversion.
		kmImissiveReg.setFdContentType("5");
		SysAttMain sysAttMain = this.addCreateAttWpsCenterPDF(att, kmImissiveSendMain);
		sysAttMain.setFdAttType("byte");
		sysAttMain.setFdModelId(kmImissiveReg.getFdId());
		// The key is the registration's own fdId, not a fixed name. Lookups for this generated
		// file must use that id as the key.
		sysAttMain.setFdKey(kmImissiveReg.getFdId());
		sysAttMain.setFdModelName("com.selnotix.kmss.km.imissive.model.KmImissiveReg");
		this.getSysAttMainService().update(sysAttMain);
	}
	
	/**
	 * 生成wps OFD
	 * @param att
	 * @param kmImissiveReg
	 * @throws Exception
	 */
	private void addDeliverWpsCenterOfd(KmImissiveReg kmImissiveReg,
			KmImissiveSendMain kmImissiveSendMain, SysAttMain att) throws Exception {
		// Content type "6" marks WPS center OFD output.
		kmImissiveReg.setFdContentType("6");
		SysAttMain sysAttMain = this.addCreateAttWpsCenterOFD(att, kmImissiveSendMain);
		sysAttMain.setFdAttType("byte");
		sysAttMain.setFdModelId(kmImissiveReg.getFdId());
		sysAttMain.setFdKey(kmImissiveReg.getFdId());
		sysAttMain.setFdModelName("com.selnotix.kmss.km.imissive.model.KmImissiveReg");
		this.getSysAttMainService().update(sysAttMain);
	}
	
	/**
	 * 生成wps pdf
	 * @param att
	 * @param kmImissiveReg
	 * @throws Exception
	 */
	private void addDeliverWpsPdf(KmImissiveReg kmImissiveReg,
			KmImissiveSendMain kmImissiveSendMain, SysAttMain att) throws Exception {
		// Content type "4" marks WPS PDF output.
		kmImissiveReg.setFdContentType("4");
		SysAttMain sysAttMain = this.addCreateAttWpsPDF(att, kmImissiveSendMain);
		sysAttMain.setFdAttType("byte");
		sysAttMain.setFdModelId(kmImissiveReg.getFdId());
		sysAttMain.setFdKey(kmImissiveReg.getFdId());
		sysAttMain.setFdModelName("com.selnotix.kmss.km.imissive.model.KmImissiveReg");
		this.getSysAttMainService().update(sysAttMain);
	}
	
	/**
	 * 生成wps OFD
	 * @param att
	 * @param kmImissiveReg
	 * @throws Exception
	 */
	private void addDeliverWpsOfd(KmImissiveReg kmImissiveReg,
			KmImissiveSendMain kmImissiveSendMain, SysAttMain att) throws Exception {
		// Content type "3" marks WPS OFD output.
		kmImissiveReg.setFdContentType("3");
		SysAttMain sysAttMain = this.addCreateAttWpsOFD(att, kmImissiveSendMain);
		sysAttMain.setFdAttType("byte");
		sysAttMain.setFdModelId(kmImissiveReg.getFdId());
		sysAttMain.setFdKey(kmImissiveReg.getFdId());
		sysAttMain.setFdModelName("com.selnotix.kmss.km.imissive.model.KmImissiveReg");
		this.getSysAttMainService().update(sysAttMain);
	}
	
	/**
	 * 生成电桔 OFD
	 * @param att
	 * @param kmImissiveReg
	 * @throws Exception
	 */
	private void addDeliverDianJuOfd(KmImissiveReg kmImissiveReg,
			KmImissiveSendMain kmImissiveSendMain, SysAttMain att) throws Exception {
		// Content type "8" marks Dianju OFD output.
		kmImissiveReg.setFdContentType("8");
		SysAttMain sysAttMain = this.addCreateAttDianJuOFD(att, kmImissiveSendMain);
		sysAttMain.setFdAttType("byte");
		sysAttMain.setFdModelId(kmImissiveReg.getFdId());
		sysAttMain.setFdKey(kmImissiveReg.getFdId());
		sysAttMain.setFdModelName("com.selnotix.kmss.km.imissive.model.KmImissiveReg");
		this.getSysAttMainService().update(sysAttMain);
	}
	
	/**
	 * 生成电桔 PDF
	 * @param att
	 * @param kmImissiveReg
	 * @throws Exception
	 */
	private void addDeliverDianJuPdf(KmImissiveReg kmImissiveReg,
			KmImissiveSendMain kmImissiveSendMain, SysAttMain att) throws Exception {
		// Content type "7" marks Dianju PDF output.
		kmImissiveReg.setFdContentType("7");
		SysAttMain sysAttMain = this.addCreateAttDianJuPDF(att, kmImissiveSendMain);
		sysAttMain.setFdAttType("byte");
		sysAttMain.setFdModelId(kmImissiveReg.getFdId());
		sysAttMain.setFdKey(kmImissiveReg.getFdId());
		sysAttMain.setFdModelName("com.selnotix.kmss.km.imissive.model.KmImissiveReg");
		this.getSysAttMainService().update(sysAttMain);
	}

	/**
	 * 按配置生成Ofd相关附件
	 * @param kmImissiveSendMain
	 * @param kmImissiveReg
	 * @param att
	 * @throws Exception
	 */
	private void addDeliverOfdByConfig(KmImissiveSendMain kmImissiveSendMain,
			KmImissiveReg kmImissiveReg, SysAttMain att) throws Exception {
		// Any ofdType other than "1" to "5" generates nothing. In that case the registration gets
		// no OFD file, and no content type is set here.
		String ofdType = KmImissiveConfigUtil.getOfdTypeConfig();
		if("2".equals(ofdType)) {
			this.addDeliverOfd(kmImissiveReg,kmImissiveSendMain,att);
		} else if ("1".equals(ofdType)) {
			this.addDeliverWpsOfd(kmImissiveReg,kmImissiveSendMain,att);
		} else if ("3".equals(ofdType)) {
			this.addDeliverWpsCenterOfd(kmImissiveReg,kmImissiveSendMain,att);
		}else if ("4".equals(ofdType)) {//电桔
			this.addDeliverDianJuOfd(kmImissiveReg,kmImissiveSendMain,att);
		} else if("5".equals(ofdType)) {
			this.addDeliverFoxitOfd(kmImissiveReg, kmImissiveSendMain, att);
		}
	}
	
	/**
	 * The bean is looked up from Spring on every call rather than injected.
	 */
	public ISysFormDataOperationService getSysFormDataOperationService() {
		return (ISysFormDataOperationService) SpringBeanUtil.getBean("sysFormDataOperationService");
	}
}
