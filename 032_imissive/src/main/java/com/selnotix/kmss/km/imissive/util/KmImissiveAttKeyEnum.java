/*
 * Maps a model class name plus an attachment key to a numeric classify code and back, over two
 * signature attachment entries tied to KmImissiveSendMain. Both lookups scan values() in
 * declaration order and return the first match.
 */
package com.selnotix.kmss.km.imissive.util;

import com.selnotix.kmss.km.imissive.model.KmImissiveSendMain;

public enum KmImissiveAttKeyEnum {

   /**
    * Both constants share classify 11, so getAttKey with the KmImissiveSendMain name and 11 always
    * returns eqbSign, which is found first, and never ofdEqbSign.
    */
   SIGN_EQB_PDF_ATT(KmImissiveSendMain.class.getName(), 11, "eqbSign"),
   SIGN_EQB_OFD_ATT(KmImissiveSendMain.class.getName(), 11, "ofdEqbSign");
   
   private String className;
   
   private int classify;
   
   private String attKey;

   private KmImissiveAttKeyEnum(String className, int classify, String attKey) {
      this.className = className;
      this.classify = classify;
      this.attKey = attKey;
   }
   
   /**
    * Returns -1 when no constant matches both the class name and the key. equals is called on the
    * stored values, so null arguments simply do not match.
    */
   public static int getClassify(String className, String attKey) {
      for (KmImissiveAttKeyEnum attKeyEnum : values()) {
         if (attKeyEnum.getClassName().equals(className) && attKeyEnum.getAttKey().equals(attKey)) {
            return attKeyEnum.getClassify();
         }
      }
      return -1;
   }
   
   /**
    * Returns null when nothing matches. classify is unboxed, so it must not be null.
    */
   public static String getAttKey(String className, Integer classify) {
      for (KmImissiveAttKeyEnum attKeyEnum : values()) {
         if (attKeyEnum.getClassName().equals(className) && classify.intValue() == attKeyEnum.getClassify()) {
            return attKeyEnum.getAttKey();
         }
      }
      return null;
   }

   public String getClassName() {
      return className;
   }

   public void setClassName(String className) {
      this.className = className;
   }

   public int getClassify() {
      return classify;
   }

   public String getAttKey() {
      return attKey;
   }

   public void setClassify(int classify) {
      this.classify = classify;
   }

   public void setAttKey(String attKey) {
      this.attKey = attKey;
   }

   
}
