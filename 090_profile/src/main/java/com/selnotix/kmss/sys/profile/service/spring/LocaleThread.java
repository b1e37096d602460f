/*
 * Background watcher that compares the JVM default locale with the official language from the
 * kmss.lang.official setting once per second. It keeps running while SysProfile18nThreadManager
 * reports the run flag as set. A match is logged at info level once per 600 matching checks, and a
 * mismatch is logged as an error on every check.
 */
package com.selnotix.kmss.sys.profile.service.spring;

import com.selnotix.kmss.util.ResourceUtil;

import java.util.Locale;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LocaleThread extends Thread {
    private static Log logger = LogFactory.getLog(LocaleThread.class);
	/**
	 * Static, so the official locale is read once, when the class loads, and later setting changes
	 * are not seen.
	 */
	private static Locale OFFICIAL_LANG = ResourceUtil.getLocale(ResourceUtil.getKmssConfigString("kmss.lang.official"));
    private String threadName;

    public LocaleThread(String threadName) {
        this.threadName = threadName;
    }

    @Override
    public void run() {
    	// Counts matching checks only; it starts at 0, so the first match logs at once, then the
    	// 601st, and so on.
    	int i=0;
        // The run flag is read again before each pass, so the thread stops within about one sleep
        // after the flag turns false.
        while (SysProfile18nThreadManager.getInstance().getRun()) {
            try {
            	if(OFFICIAL_LANG.getLanguage()==Locale.getDefault().getLanguage() 
						&& OFFICIAL_LANG.getCountry()==Locale.getDefault().getCountry()) {
            		if(i%600==0) {//每600次检查打印一次
            			logger.info("默认语言排查线程running");
            		}
                    i+=1;
            	} else {
            		logger.error("默认语言已被篡改！"+Locale.getDefault());
            	}
                sleep(1000L);
            } catch (InterruptedException e) {
            	logger.error("", e);
                e.printStackTrace();
            }
        }
    }
}
