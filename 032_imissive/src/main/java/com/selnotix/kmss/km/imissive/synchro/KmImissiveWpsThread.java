/*
 * Runs a delayed follow-up step for one imissive document on whatever thread executes it. After a
 * one-second pause, it asks the matching send, receive or sign service to add WPS bookmarks to the
 * document. When requested, it pauses again and has the same service turn the document's basic
 * information from HTML into a PDF. The service is chosen by comparing fdModelName with three
 * fully qualified model class names, and any other name makes both steps do nothing. Each service
 * is looked up from the Spring context by bean name on first use and kept in a field of this
 * instance.
 */
package com.selnotix.kmss.km.imissive.synchro;

import com.selnotix.kmss.km.imissive.service.IKmImissiveReceiveMainService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveSendMainService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveSignMainService;
import com.selnotix.kmss.sys.attachment.integrate.wps.util.SysAttWpsoaassistUtil;
import com.selnotix.kmss.sys.attachment.service.ISysAttMainCoreInnerService;
import com.selnotix.kmss.util.SpringBeanUtil;

/**
 * wps 相关异步任务
 *
 */
public class KmImissiveWpsThread implements Runnable {

	/**
	 * This is the only constructor that sets fdAttId, which is passed to addWpsBookMarks; the
	 * HTML-to-PDF step stays off.
	 */
	public KmImissiveWpsThread(String fdModelId, String fdModelName, String docSubject, String fdAttId) {
		this.fdModelId = fdModelId;
		this.fdModelName = fdModelName;
		this.docSubject = docSubject;
		this.toHml = false;
		this.fdAttId = fdAttId;
	}
	/**
	 * Leaves fdAttId null and the PDF step off, so run only adds bookmarks, with a null attachment
	 * id.
	 */
	public KmImissiveWpsThread(String fdModelId, String fdModelName, String docSubject) {
		this.fdModelId = fdModelId;
		this.fdModelName = fdModelName;
		this.docSubject = docSubject;
		this.toHml = false;
	}

	/**
	 * The only constructor that can turn on the PDF step; fdAttId stays null here too.
	 */
	public KmImissiveWpsThread(String fdModelId, String fdModelName, String docSubject, boolean toHml) {
		this.fdModelId = fdModelId;
		this.fdModelName = fdModelName;
		this.docSubject = docSubject;
		this.toHml = toHml;
	}

	/**
	 * The initializer runs before each constructor body, and every constructor assigns this field
	 * again, so the constructor's value is the one run sees.
	 */
	private boolean toHml = false;
	private String fdModelId;
	private String fdModelName;
	private String docSubject;
	private String fdAttId;

	private ISysAttMainCoreInnerService sysAttMainService = null;

	private ISysAttMainCoreInnerService getSysAttMainService() {
		if (sysAttMainService == null) {
			sysAttMainService = (ISysAttMainCoreInnerService) SpringBeanUtil
					.getBean("sysAttMainService");
		}
		return sysAttMainService;
	}

	private IKmImissiveSendMainService kmImissiveSendMainService = null;
	private IKmImissiveReceiveMainService kmImissiveReceiveMainService = null;
	private IKmImissiveSignMainService kmImissiveSignMainService = null;

	/**
	 * Each getter fetches its bean from the Spring context on the first call and returns the
	 * cached field afterwards.
	 */
	private IKmImissiveSendMainService
			getKmImissiveSendMainService(){
		if (kmImissiveSendMainService == null) {
			kmImissiveSendMainService = (IKmImissiveSendMainService) SpringBeanUtil
					.getBean("kmImissiveSendMainService");
		}
		return kmImissiveSendMainService;
	}

	private IKmImissiveReceiveMainService
			getKmImissiveReceiveMainService() {
		if (kmImissiveReceiveMainService == null) {
			kmImissiveReceiveMainService = (IKmImissiveReceiveMainService) SpringBeanUtil
					.getBean("kmImissiveReceiveMainService");
		}
		return kmImissiveReceiveMainService;
	}

	private IKmImissiveSignMainService
			getKmImissiveSignMainService() {
		if (kmImissiveSignMainService == null) {
			kmImissiveSignMainService = (IKmImissiveSignMainService) SpringBeanUtil
					.getBean("kmImissiveSignMainService");
		}
		return kmImissiveSignMainService;
	}

	@Override
	public void run() {
		try {
			// An InterruptedException from this or the later sleep lands in the catch below, so
			// every remaining step is skipped.
			Thread.sleep(1000);
			// 1.更新wps书签
			if (SysAttWpsoaassistUtil.isEnable()) {
				// When the WPS OA assistant integration reports enabled, the mode passed is
				// "addIn"; the else branch makes the same calls with an empty string instead.
				if ("com.selnotix.kmss.km.imissive.model.KmImissiveSendMain".equals(fdModelName)) {
					getKmImissiveSendMainService().addWpsBookMarks(fdModelId, fdModelName, "addIn", fdAttId);

				}else if ("com.selnotix.kmss.km.imissive.model.KmImissiveReceiveMain".equals(fdModelName)) {
					getKmImissiveReceiveMainService().addWpsBookMarks(fdModelId, fdModelName, "addIn", fdAttId);

				}else if ("com.selnotix.kmss.km.imissive.model.KmImissiveSignMain".equals(fdModelName)) {
					getKmImissiveSignMainService().addWpsBookMarks(fdModelId, fdModelName, "addIn", fdAttId);

				}

			} else {
				 if ("com.selnotix.kmss.km.imissive.model.KmImissiveSendMain".equals(fdModelName)) {
				     getKmImissiveSendMainService().addWpsBookMarks(fdModelId, fdModelName, "", fdAttId);
                 }else if ("com.selnotix.kmss.km.imissive.model.KmImissiveReceiveMain".equals(fdModelName)) {
                     getKmImissiveReceiveMainService().addWpsBookMarks(fdModelId, fdModelName, "", fdAttId);
                 }else if ("com.selnotix.kmss.km.imissive.model.KmImissiveSignMain".equals(fdModelName)) {
                     getKmImissiveSignMainService().addWpsBookMarks(fdModelId, fdModelName, "", fdAttId);
                 }
			}

			// 2.基本信息HTML转PDF
			if (toHml) {
				// 先延迟再处理
				Thread.sleep(1000);

				// Reached only for instances built with toHml true, after bookmarking and a second
				// one-second delay; docSubject is used only in this step.
				if ("com.selnotix.kmss.km.imissive.model.KmImissiveSendMain".equals(fdModelName)) {
                    getKmImissiveSendMainService().addBaseInfoHtmlToPdf(fdModelId, fdModelName, docSubject);
                }else if ("com.selnotix.kmss.km.imissive.model.KmImissiveReceiveMain".equals(fdModelName)) {
                    getKmImissiveReceiveMainService().addBaseInfoHtmlToPdf(fdModelId, fdModelName, docSubject);
                }else if ("com.selnotix.kmss.km.imissive.model.KmImissiveSignMain".equals(fdModelName)) {
                    getKmImissiveSignMainService().addBaseInfoHtmlToPdf(fdModelId, fdModelName, docSubject);
                }
			}
		} catch (Exception e) {
			// Exceptions from either step are printed to standard error and not rethrown, so run
			// returns normally.
			e.printStackTrace();
		}
	}


}
