package com.priralio.tanshu.bean.response;

import java.util.List;

/**
 * 会员价格. Each plan is a meta entry: key, title, value (price text), extra.desc.
 */
public class PriceConfigRes {

    private List<VipBean> list;

    public List<VipBean> getList() {
        return list;
    }

    public static class VipBean extends UploadConfigRes {
    }
}
