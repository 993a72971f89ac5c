/*
 * Collects app-wide string constants; each is static final, so callers read one shared,
 * unchangeable value.
 */
package com.priralio.tanshu.constant;

public class GlobalConfig {

	public static final String HEADER_PRODUCT                 = "tanshu";

	//微信小程序分享的token前缀
	public static final String SHARE_TOKEN_PREFIX = "tanshu-wechat-" ;

	public static final String UMENG_VERIFY     = "YOUR_UMENG_VERIFY_SECRET";

}
