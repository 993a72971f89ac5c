/*
 * Holds the server addresses. APP_HOST is read from the stored "domain" setting when the class
 * loads, and falls back to a test or production host depending on FindToolerApplication.IS_DEBUG.
 * HOST is derived from APP_HOST once, at the same time. getDomain gives the address of the domain
 * list, and getHeaderInterceptor supplies the interceptor that HttpHelper adds to every client.
 */
package com.priralio.tanshu.http;

import com.blankj.utilcode.util.SPUtils;
import com.priralio.tanshu.FindToolerApplication;

import java.util.Locale;

import okhttp3.Interceptor;

public class HttpConfig {

    /**
     * Set once when the class loads; a later change to the stored "domain" value has no effect
     * here unless this field is reassigned.
     */
    public static String APP_HOST = SPUtils.getInstance().getString("domain",getDefaultDomain());

    /**
     * For an APP_HOST of X this gives "X/rest/"; it is not recomputed when APP_HOST changes.
     */
    public static String   HOST = String.format(Locale.CHINA,"%s/rest/", APP_HOST);

    public static final String  URL_PRIVATE_PROTOCAL = "https://download-prod.app.example/agreements/private_protocal_ca.html";

    public static final String URL_PRIVACY_AGREEMENT = "https://download-prod.app.example/agreements/privacy_agreement_ca.html";

    public static final String URL_MEMBERSHIP_PROTOCAL = "https://download-prod.app.example/agreements/membership_protocal_ca.html";

    public static String getDomain(){
        // 域名列表地址可由设置 "domain_list_url" 指定
        String url = SPUtils.getInstance().getString("domain_list_url");
        // An empty string means no override is stored, so the list address is chosen by the debug
        // flag.
        if(!url.isEmpty()){
            return url;
        }
        if(FindToolerApplication.IS_DEBUG){
            return "https://bucket-prod.storage.example/domain2_dev.json";
        }else {
            return "https://bucket-prod.storage.example/domain2.json";
        }
    }
    //此处变换环境
    public static String getDefaultDomain(){
        if(FindToolerApplication.IS_DEBUG){
            return "https://portal2-test.app.example";
        }else {
            return "https://portal2.app.example";
        }
    }

    /**
     * Returns a new instance on each call, one per built client.
     */
    public static Interceptor getHeaderInterceptor() {
        return new HeaderInterceptor();
    }

}
