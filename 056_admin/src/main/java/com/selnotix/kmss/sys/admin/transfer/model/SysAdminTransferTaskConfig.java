/*
 * Application config entry holding an isLockDB flag stored as the text "true" or "false"; both
 * methods persist changes through save.
 */
package com.selnotix.kmss.sys.admin.transfer.model;

import com.selnotix.kmss.sys.appconfig.model.BaseAppConfig;

public class SysAdminTransferTaskConfig extends BaseAppConfig {
	public SysAdminTransferTaskConfig() throws Exception {
	}

    public String getJSPUrl() {
        return null;
    }

    // Returns whether the DB was already locked; if not, takes the lock and saves it
    public boolean isLockDB() throws Exception  {
       boolean isLock = false;
       String s_isLock = this.getValue("isLockDB");
       // Only the exact text "true" counts as locked; a missing or any other value means unlocked,
       // so the flag is set and saved.
       if("true".equals(s_isLock))
       {
           isLock = true;
       }
       if(!isLock){
          this.setValue("isLockDB", String.valueOf(true));
          super.save();
       }
       return isLock;
    }

    /**
     * Writes the flag without reading it first and saves at once.
     */
    public void setIsLockDB(boolean isLock) throws Exception{
       this.setValue("isLockDB", String.valueOf(isLock));
       super.save();
   }
}
