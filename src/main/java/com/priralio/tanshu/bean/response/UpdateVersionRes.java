package com.priralio.tanshu.bean.response;

/**
 * Same shape as a meta entry's extra: toast, newVersion, url, text, forceUpdate.
 */
public class UpdateVersionRes extends UploadConfigRes.ExtraBean {
}
