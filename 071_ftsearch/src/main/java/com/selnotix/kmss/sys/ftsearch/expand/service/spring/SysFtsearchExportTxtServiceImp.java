/*
 * Regenerates the dictionary file on a cluster message. It writes every participle word on its own
 * line, then each synonym word that was not written yet. Each SysFtsearchParticipleMessage starts
 * a new thread, and the threads share a class-level lock, so regenerations run one at a time. The
 * file is the "dic.file" setting, or "participle.dic" by default, under /WEB-INF/dic/ of the web
 * content path. Failures are recorded through the job logger.
 */
package com.selnotix.kmss.sys.ftsearch.expand.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.sys.cluster.interfaces.message.DefaultMessageReceiver;
import com.selnotix.kmss.sys.cluster.interfaces.message.IMessage;
import com.selnotix.kmss.sys.cluster.interfaces.message.IMessageReceiver;
import com.selnotix.kmss.sys.config.loader.ConfigLocationsUtil;
import com.selnotix.kmss.sys.ftsearch.expand.service.ISysFtsearchParticipleService;
import com.selnotix.kmss.sys.ftsearch.expand.service.ISysFtsearchSynonymService;
import com.selnotix.kmss.sys.log.interfaces.IKmssJobLoggerFactory;
import com.selnotix.kmss.sys.log.service.spring.KmssJobLogger;
import com.selnotix.kmss.util.ExceptionUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SysFtsearchExportTxtServiceImp extends DefaultMessageReceiver implements IMessageReceiver {
    @Override
    public void receiveMessage(IMessage message) throws Exception {
        // Other message types are ignored.
        if (message instanceof SysFtsearchParticipleMessage) {
            // 新开线程生成词典文件
            SysFtsearchExportTxtThread thread = new SysFtsearchExportTxtThread();
            thread.start();
        }
    }

    class SysFtsearchExportTxtThread extends Thread {
        @Override
        public void run() {
            // The lock is on the outer class, so all export threads queue here.
            synchronized (SysFtsearchExportTxtServiceImp.class) {
                try {
                    ISysFtsearchParticipleService sysFtsearchParticipleService = (ISysFtsearchParticipleService) SpringBeanUtil
                            .getBean("sysFtsearchParticipleService");
                    HQLInfo hqlInfo = new HQLInfo();
                    hqlInfo.setSelectBlock("sysFtsearchParticiple.fdParticiple");
                    List<String> participleList = sysFtsearchParticipleService.findValue(hqlInfo);
                    ISysFtsearchSynonymService sysFtsearchSynonymService = (ISysFtsearchSynonymService) SpringBeanUtil
                            .getBean("sysFtsearchSynonymService");
                    String dicPath = "dic.file";
                    String dicfile = ResourceUtil.getKmssConfigString(dicPath);
                    // Only a null setting falls back to the default name.
                    if (dicfile == null) {
                        dicfile = "participle.dic";
                    }
                    String filePath = ConfigLocationsUtil.getWebContentPath() + "/WEB-INF/dic/" + dicfile;
                    File file = new File(filePath);
                    // FileOutputStream without append truncates an existing file, so each export
                    // rewrites the dictionary from scratch.
                    FileOutputStream fos = new FileOutputStream(filePath);
                    List words = new ArrayList();
                    try {
                        System.out.println("生成文件名是participle.dic，以及文件路径在" + filePath);
                        if (file.isFile()) {
                            file.createNewFile();
                        }
                        Iterator iter = participleList.iterator();
                        while (iter.hasNext()) {
                            String fdParticiple = (String) iter.next();
                            words.add(fdParticiple);// 词典词汇
                            String str = new String(fdParticiple);
                            String strAppand = str + "\n";
                            // Participle words are written without a duplicate check. getBytes()
                            // with no charset uses the platform default encoding.
                            fos.write(strAppand.getBytes());
                        }
                        hqlInfo = new HQLInfo();
                        hqlInfo.setSelectBlock("sysFtsearchSynonym.fdSynonymSet");
                        participleList = sysFtsearchSynonymService.findValue(hqlInfo);
                        Iterator iter1 = participleList.iterator();
                        while (iter1.hasNext()) {
                            String fdParticiple = (String) iter1.next();
                            // A synonym set "a;b" becomes a and b. Example: participles [a] and
                            // synonym set "a;b" write a once, then b.
                            String[] fdParticiples = fdParticiple.split(";");
                            for (String participle : fdParticiples) {
                                // The membership check scans the list linearly, so cost grows with
                                // the square of the word count.
                                if (!words.contains(participle)) {// 词典中没有相应词汇才写入
                                    words.add(participle);
                                    String str = new String(participle);
                                    String strAppand = str + "\n";
                                    fos.write(strAppand.getBytes());
                                }
                            }
                        }

                    } catch (Exception e) {
                        // Failures while writing are logged to a job log here; the finally block
                        // still closes the stream.
                        e.printStackTrace();
                        IKmssJobLoggerFactory kmssJobLoggerFactory = ((IKmssJobLoggerFactory) SpringBeanUtil
                                .getBean("kmssJobLoggerFactory"));
                        KmssJobLogger jobLogger = kmssJobLoggerFactory.createInstance(
                                SysFtsearchExportTxtServiceImp.class,
                                "SysFtsearchExportTxt Error:receiveClusterMessage and re-generate dic");
                        jobLogger.logError(ExceptionUtil.getExceptionString(e));
                        jobLogger.logEnd();
                    } finally {
                        fos.close();
                    }
                } catch (Exception ex) {
                    // Covers the bean lookups and opening the file, which happen before the inner
                    // try.
                    ex.printStackTrace();
                    IKmssJobLoggerFactory kmssJobLoggerFactory = ((IKmssJobLoggerFactory) SpringBeanUtil
                            .getBean("kmssJobLoggerFactory"));
                    KmssJobLogger jobLogger = kmssJobLoggerFactory.createInstance(SysFtsearchExportTxtServiceImp.class,
                            "SysFtsearchExportTxt General Error:ReceiveClusterMessage and Re-generate dic ");
                    jobLogger.logError(ExceptionUtil.getExceptionString(ex));
                    jobLogger.logEnd();
                }
            }
        }
    }
}
