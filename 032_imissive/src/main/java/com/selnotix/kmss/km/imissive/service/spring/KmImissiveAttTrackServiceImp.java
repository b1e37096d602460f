/*
 * Records a track entry for a file of a document and copies the owning document's attachment
 * permissions onto it. Each addTrack form fills a new KmImissiveAttTrack with file id, name, type,
 * node name, the current user and the current time. It then loads the owning document through a
 * service bean fetched from Spring and passes both to the private setAttTrackAuth. That method
 * copies the no-download, no-copy and no-print flags and the permission lists, and prepares the
 * operation log. Only after that is the track saved with add, and its generated id returned.
 */
package com.selnotix.kmss.km.imissive.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.km.imissive.model.KmImissiveAttTrack;
import com.selnotix.kmss.km.imissive.model.KmImissiveMain;
import com.selnotix.kmss.km.imissive.model.KmImissiveSendMain;
import com.selnotix.kmss.km.imissive.service.IKmImissiveAttTrackService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveReceiveMainService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveSendMainService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveSignMainService;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.log.util.oper.UserOperContentHelper;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * 公文正文流转记录 服务类
 */
public class KmImissiveAttTrackServiceImp extends BaseServiceImp
        implements IKmImissiveAttTrackService {

    /**
     * Reads fdMainId, fdFileId, fdFileName, type and fdNodeName from request parameters. Unlike
     * the six-argument form, it leaves the main name unset and always loads the document through
     * the send-main service.
     */
    @Override
    public String addTrack(HttpServletRequest request) throws Exception {
        String fdMainId = request.getParameter("fdMainId");
        String attId = request.getParameter("fdFileId");
        String attName = request.getParameter("fdFileName");
        String type = request.getParameter("type");
        String fdNodeName = request.getParameter("fdNodeName");

        KmImissiveAttTrack kmImissiveAttTrack = new KmImissiveAttTrack();
        kmImissiveAttTrack.setFdMainId(fdMainId);
        kmImissiveAttTrack.setFileId(attId);
        kmImissiveAttTrack.setFileName(attName);
        kmImissiveAttTrack.setFileType(type);
        kmImissiveAttTrack.setFdNodeName(fdNodeName);
        kmImissiveAttTrack.setDocCreator(UserUtil.getUser());
        kmImissiveAttTrack.setDocCreateTime(new Date());
        IKmImissiveSendMainService kmImissiveSendMainService = (IKmImissiveSendMainService) SpringBeanUtil
                .getBean("kmImissiveSendMainService");
        KmImissiveSendMain kmImissiveSendMain = (KmImissiveSendMain) kmImissiveSendMainService
                .findByPrimaryKey(fdMainId);
        setAttTrackAuth(kmImissiveAttTrack, kmImissiveSendMain);
        return add(kmImissiveAttTrack);
    }

    @Override
    public void setAttTrackAuth(KmImissiveAttTrack kmImissiveAttTrack,
            KmImissiveSendMain kmImissiveSendMain) throws Exception {
        // The cast gives the argument the static type KmImissiveMain, so the call binds to the
        // private overload that does the copying rather than to this method.
        setAttTrackAuth(kmImissiveAttTrack,
                (KmImissiveMain) kmImissiveSendMain);
    }

    @Override
    public String addTrack(String fdMainId, String fdFileId, String fdFileName,
            String type, String fdNodeName) throws Exception {
        // Defaults the document kind to the send-main class name, so the six-argument form loads
        // the document through the send-main service.
        return addTrack(fdMainId, fdFileId, fdFileName, type, fdNodeName,
                KmImissiveSendMain.class.getName());
    }

    @Override
    public String addTrack(String fdMainId, String fdFileId, String fdFileName,
            String type, String fdNodeName, String imissiveType)
                    throws Exception {
        KmImissiveAttTrack kmImissiveAttTrack = new KmImissiveAttTrack();
        kmImissiveAttTrack.setFdMainId(fdMainId);
        // The class name passed in is stored as the track's main name and also chooses, in the
        // switch below, which service loads the document.
        kmImissiveAttTrack.setFdMainName(imissiveType);
        kmImissiveAttTrack.setFileId(fdFileId);
        kmImissiveAttTrack.setFileName(fdFileName);
        kmImissiveAttTrack.setFileType(type);
        kmImissiveAttTrack.setFdNodeName(fdNodeName);
        kmImissiveAttTrack.setDocCreator(UserUtil.getUser());
        kmImissiveAttTrack.setDocCreateTime(new Date());
        // A switch on a String throws NullPointerException when imissiveType is null. Each case
        // compares with a fully qualified class name, so the value must match it exactly:
        // KmImissiveSignMain.class.getName() goes to the sign-main service.
        switch (imissiveType) {
            case "com.selnotix.kmss.km.imissive.model.KmImissiveSendMain":
                IKmImissiveSendMainService kmImissiveSendMainService = (IKmImissiveSendMainService) SpringBeanUtil
                        .getBean("kmImissiveSendMainService");
                KmImissiveMain kmImissiveSendMain = (KmImissiveMain) kmImissiveSendMainService
                        .findByPrimaryKey(fdMainId);
                setAttTrackAuth(kmImissiveAttTrack, kmImissiveSendMain);
                break;
            case "com.selnotix.kmss.km.imissive.model.KmImissiveSignMain":
                IKmImissiveSignMainService kmImissiveSignMainService = (IKmImissiveSignMainService) SpringBeanUtil
                        .getBean("kmImissiveSignMainService");
                KmImissiveMain kmImissiveSignMain = (KmImissiveMain) kmImissiveSignMainService
                        .findByPrimaryKey(fdMainId);
                setAttTrackAuth(kmImissiveAttTrack, kmImissiveSignMain);
                break;
            case "com.selnotix.kmss.km.imissive.model.KmImissiveReceiveMain":
                IKmImissiveReceiveMainService kmImissiveReceiveMainService = (IKmImissiveReceiveMainService) SpringBeanUtil
                        .getBean("kmImissiveReceiveMainService");
                KmImissiveMain kmImissiveReceiveMain = (KmImissiveMain) kmImissiveReceiveMainService
                        .findByPrimaryKey(fdMainId);
                setAttTrackAuth(kmImissiveAttTrack, kmImissiveReceiveMain);
                break;
            // Any other class name skips the lookup, so the track is saved with no permission
            // flags, no lists and no log content.
            default:
                break;
        }
        // The permissions are copied before this call, so they are persisted together with the
        // track.
        return add(kmImissiveAttTrack);
    }

    /**
     * Copies permissions field by field from the document into the track, then prepares the log
     * entry; the track is not saved here but by the caller.
     */
    private void setAttTrackAuth(KmImissiveAttTrack kmImissiveAttTrack,
            KmImissiveMain kmImissiveMain) {
        kmImissiveAttTrack.setAuthAttNodownload(
                kmImissiveMain.getAuthAttNodownload());
        kmImissiveAttTrack.setAuthAttNocopy(kmImissiveMain.getAuthAttNocopy());
        kmImissiveAttTrack.setAuthAttNoprint(kmImissiveMain.getAuthAttNoprint());
        // Each non-empty permission list is copied into a new ArrayList, so the track holds its
        // own list object rather than the document's collection. An empty list leaves the track's
        // list as it was.
        if (!kmImissiveMain.getAuthAttDownloads().isEmpty()) {
            List attDownloads = new ArrayList<>();
            attDownloads.addAll(kmImissiveMain.getAuthAttDownloads());
            kmImissiveAttTrack.setAuthAttDownloads(attDownloads);
        }
        if (!kmImissiveMain.getAuthAttCopys().isEmpty()) {
            List attCopys = new ArrayList<>();
            attCopys.addAll(kmImissiveMain.getAuthAttCopys());
            kmImissiveAttTrack.setAuthAttCopys(attCopys);
        }
        if (!kmImissiveMain.getAuthAttPrints().isEmpty()) {
            List attPrints = new ArrayList<>();
            attPrints.addAll(kmImissiveMain.getAuthAttPrints());
            kmImissiveAttTrack.setAuthAttPrints(attPrints);
        }

        // Whether to log is always checked for the addAttTrack operation under the send-main class
        // name; when this check fails, no event type or log content is set.
        if (UserOperHelper.allowLogOper("addAttTrack",
                KmImissiveSendMain.class.getName())) {
            //修改事件类型
            if ("1".equals(kmImissiveAttTrack.getFileType())) {
                // File types are tested one by one: 1 takes the label under nodename.revision, 2
                // nodename.clear, 4 nodename.redhead and 7 att.officialSmart. Any other type, such
                // as 3, leaves the event type unchanged.
                UserOperHelper.setEventType(
                        ResourceUtil.getString("km-imissive:nodename.revision"));
            }
            if ("2".equals(kmImissiveAttTrack.getFileType())) {
                UserOperHelper.setEventType(
                        ResourceUtil.getString("km-imissive:nodename.clear"));
            }

            if (("4").equals(kmImissiveAttTrack.getFileType())) {
                UserOperHelper.setEventType(
                        ResourceUtil.getString("km-imissive:nodename.redhead"));
            }

            if ("7".equals(kmImissiveAttTrack.getFileType())) {
                UserOperHelper.setEventType(
                        ResourceUtil.getString("km-imissive:att.officialSmart"));
            }
            // Registers these track fields as the content of the add log. Both callers run this
            // before add, so the values logged are the ones set before saving.
            UserOperContentHelper.putAdd(kmImissiveAttTrack, new String[] { "fdMainId",
                    "fileId", "fileName", "fileType", "fdNodeName",
                    "docCreator", "docCreateTime", "authAttNodownload",
                    "authAttNocopy", "authAttNoprint", "authAttDownloads",
                    "authAttCopys", "authAttPrints" });
        }
    }

}
