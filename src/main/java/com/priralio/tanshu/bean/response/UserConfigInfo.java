/*
 * Holds the current user's profile as private fields with getters only: id, phone, VIP level and
 * expiry, last_geo and last_position with their time, and photo URL. Nothing here sets the fields,
 * and the numeric fields read as 0 when unset.
 */
package com.priralio.tanshu.bean.response;

/**
 * 当前用户信息. vip_expired_at and last_timestamp are in ms.
 */
public class UserConfigInfo {

    private String refid;
    private String phone;
    private int vip_level;
    private long vip_expired_at;
    private String last_geo;
    private String last_position;
    private long last_timestamp;
    private String photo_url;

    public String getRefid() {
        return refid;
    }

    public String getPhone() {
        return phone;
    }

    public int getVip_level() {
        return vip_level;
    }

    public long getVip_expired_at() {
        return vip_expired_at;
    }

    public String getLast_geo() {
        return last_geo;
    }

    public String getLast_position() {
        return last_position;
    }

    public long getLast_timestamp() {
        return last_timestamp;
    }

    public String getPhoto_url() {
        return photo_url;
    }
}
