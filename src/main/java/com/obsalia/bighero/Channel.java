/*
 * Holds a fixed set of lowercase string identifiers, one per public static field. None of the
 * fields is final, so any code can reassign them at run time.
 */
package com.obsalia.bighero;

public class Channel {
	static public String ND91 = "nd91";
	static public String QIHOO = "qihoo";
	static public String UC = "uc";
	static public String MI = "xiaomi";
	static public String WDJ = "wdj";
	static public String DUOKU = "duoku";
	static public String DORREVIK = "dorrevik";
	static public String KL = "kl";
	static public String OPPO = "oppo";
	static public String ANZHI = "anzhi";
	static public String HUAWEI = "huawei";
	static public String LENOVO = "lenovo";
	static public String JINLI = "jinli";
	static public String EWAN = "ewan";
	static public String BD = "bd";
	static public String YYH = "yyh";
}
