/*
 * Shared constants: numeric result codes a response can report, and string keys that name
 * extension fields of user data.
 */
package com.evralix.qianghongbao.util;

public interface ResponseDictionaries {
	int RESUT_CODE_OK = 0;
	int RESUT_CODE_RELOGIN = 400;
	int RESUT_CODE_USERID_IS_NULL = 401;
	int RESUT_CODE_TOKEN_IS_NULL = 402;
	int RESUT_CODE_TOKEN_VERIFY_FAILURE = 403;
	int RESUT_CODE_DEVICE_INFO_IS_NULL = 404;
	
	/**
	 * The keys are numeric strings running from 1 to 14, then 19 and 20.
	 */
	String EXT_BALANCE_JF = "1";
	String EXT_BALANCE_NB = "2";
	String EXT_VIP_LEVEL = "3";
	String EXT_VIP_END_TIME = "4";
	String EXT_VIP_YAOYIYAO = "5"; 
	String EXT_VIP_YAOYIYAO_END_TIME = "6";
	
	String EXT_HEADIMG_URL_SMALL = "7";
	String EXT_WX_OPEN_ID = "8";
	String EXT_WX_NICK_NAME = "9";
	String EXT_WX_GENDER = "10";
	String EXT_WX_PROVINCE = "11";
	String EXT_WX_CITY = "12";
	String EXT_INVITE_CODE = "13";
	String EXT_EXTRA_POWER = "14";
	
	String EXT_COUNT_MERCHANT_HONGBAO = "19";
	String EXT_COUNT_TASK_HONGBAO = "20";
}
