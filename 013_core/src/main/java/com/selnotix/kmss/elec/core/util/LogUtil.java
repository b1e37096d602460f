/*
 * Appends one line, prefixed with the current time, to the given file, or to core.log under the
 * web content path when the file is null.
 */
package com.selnotix.kmss.elec.core.util;

import com.selnotix.kmss.sys.config.loader.ConfigLocationsUtil;
import com.selnotix.kmss.util.DateUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

import org.apache.commons.io.FileUtils;

public class LogUtil {
    public static void log(File file,String msg){
        File logFile = file;
        if(file==null){
            logFile = new File(ConfigLocationsUtil.getWebContentPath(),"core.log");
        }
        try {
            Collection<String> msges = new ArrayList<>();
            msges.add(DateUtil.convertDateToString(new Date(),"yyyy-MM-dd HH:mm:ss ") + msg);
            // The final true opens the file in append mode, so earlier lines are kept, and each
            // message ends with a line break.
            FileUtils.writeLines(logFile,"UTF-8",msges,true);
        }catch (Exception e){

        }

    }

    public static void log(String msg){
        log(null,msg);
    }
}
