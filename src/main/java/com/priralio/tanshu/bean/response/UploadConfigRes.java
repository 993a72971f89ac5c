/*
 * Holds one configuration entry in the shape Gson reads from JSON: top-level title, key, category
 * and value strings, an optional extra object and a weapp object. ExtraBean gathers many optional
 * settings side by side, and an entry may fill any subset of them. ConfigBean nests a second
 * WeappBean inside extra, so the appid and mp_origin_id pair can appear at two depths. The classes
 * hold no logic beyond getters, setters and toString, and every field the JSON omits keeps its
 * Java default of null, false or 0.
 */
package com.priralio.tanshu.bean.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UploadConfigRes {

    private String title;
    private String key;
    private String category;
    private String value;
    /**
     * Stays null when the JSON has no extra member, so code that reads getExtra() on such an entry
     * must check for null first.
     */
    private ExtraBean extra;
    private WeappBean weapp;


    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public ExtraBean getExtra() {
        return extra;
    }

    public void setExtra(ExtraBean extra) {
        this.extra = extra;
    }

    public WeappBean getWeapp() {
        return weapp;
    }

    public void setWeapp(WeappBean weapp) {
        this.weapp = weapp;
    }

    /**
     * Builds a readable dump for logging. extra expands through ExtraBean.toString, while weapp
     * prints as Object's class name and hash because WeappBean declares no toString of its own.
     */
    @Override
    public String toString() {
        return "UploadConfigRes{" +
                "title='" + title + '\'' +
                ", key='" + key + '\'' +
                ", category='" + category + '\'' +
                ", value='" + value + '\'' +
                ", extra=" + extra +
                ", weapp=" + weapp +
                '}';
    }

    /**
     * One flat set of optional settings for several unrelated uses. An entry may fill only some of
     * them, so each string or list may be null and each boolean or number may read as its default.
     */
    public static class ExtraBean {

        // "default" is a Java keyword, so the JSON field is mapped explicitly
        @SerializedName("default")
        private String defaultX;
        private String text;
        private String qq;
        /**
         * Primitive flags cannot hold null, so a missing member and an explicit false both read as
         * false here.
         */
        private boolean forceUpdate;
        private String currentVersion;
        private String newVersion;
        private String url;
        private boolean toast;
        /**
         * Leads to extra.config.weapp, a WeappBean separate from the top-level weapp; either, both
         * or neither may be present.
         */
        private ConfigBean config;

        private String title;
        private String subtitle;
        private String desc;
        private String footer;

        /**
         * The underscored names are kept because, under Gson's default naming, they are the JSON
         * keys; the getters and setters follow the same spelling.
         */
        private String privacy_agreement;
        private String privacy_agreement2;
        private String private_protocal;
        private String membership_protocal;
        private String disclaimer;

        private String htmlUrl;
        private boolean forceRead;
        private String forceTips;

        /**
         * Null rather than an empty list when the member is absent; a JSON array of strings fills
         * it in order.
         */
        private List<String> lottie;
        /**
         * Both this field and always read as 0 when absent, so a stored 0 and a missing value look
         * the same to callers.
         */
        private long delay;
        /**
         * An int rather than a boolean, so the JSON must carry a number here; a true or false
         * literal makes Gson fail the whole parse with a syntax error.
         */
        private int always;

        public int getAlways() {
            return always;
        }

        public void setAlways(int always) {
            this.always = always;
        }

        public long getDelay() {
            return delay;
        }

        public void setDelay(long delay) {
            this.delay = delay;
        }

        public List<String> getLottie() {
            return lottie;
        }

        public void setLottie(List<String> lottie) {
            this.lottie = lottie;
        }

        public String getHtmlUrl() {
            return htmlUrl;
        }

        public void setHtmlUrl(String htmlUrl) {
            this.htmlUrl = htmlUrl;
        }

        public boolean isForceRead() {
            return forceRead;
        }

        public void setForceRead(boolean forceRead) {
            this.forceRead = forceRead;
        }

        public String getForceTips() {
            return forceTips;
        }

        public void setForceTips(String forceTips) {
            this.forceTips = forceTips;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public void setSubtitle(String subtitle) {
            this.subtitle = subtitle;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public String getFooter() {
            return footer;
        }

        public void setFooter(String footer) {
            this.footer = footer;
        }

        public String getPrivacy_agreement() {
            return privacy_agreement;
        }

        public void setPrivacy_agreement(String privacy_agreement) {
            this.privacy_agreement = privacy_agreement;
        }

        public String getPrivate_protocal() {
            return private_protocal;
        }

        public void setPrivate_protocal(String private_protocal) {
            this.private_protocal = private_protocal;
        }

        public String getMembership_protocal() {
            return membership_protocal;
        }

        public void setMembership_protocal(String membership_protocal) {
            this.membership_protocal = membership_protocal;
        }

        public String getQq() {
            return qq;
        }

        public void setQq(String qq) {
            this.qq = qq;
        }

        public boolean isToast() {
            return toast;
        }

        public void setToast(boolean toast) {
            this.toast = toast;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public boolean isForceUpdate() {
            return forceUpdate;
        }

        public void setForceUpdate(boolean forceUpdate) {
            this.forceUpdate = forceUpdate;
        }

        public String getCurrentVersion() {
            return currentVersion;
        }

        public void setCurrentVersion(String currentVersion) {
            this.currentVersion = currentVersion;
        }

        public String getNewVersion() {
            return newVersion;
        }

        public void setNewVersion(String newVersion) {
            this.newVersion = newVersion;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getDefaultX() {
            return defaultX;
        }

        public void setDefaultX(String defaultX) {
            this.defaultX = defaultX;
        }

        public ConfigBean getConfig() {
            return config;
        }

        public void setConfig(ConfigBean config) {
            this.config = config;
        }

        public String getPrivacy_agreement2() {
            return privacy_agreement2;
        }

        public void setPrivacy_agreement2(String privacy_agreement2) {
            this.privacy_agreement2 = privacy_agreement2;
        }

        public String getDisclaimer() {
            return disclaimer;
        }

        public void setDisclaimer(String disclaimer) {
            this.disclaimer = disclaimer;
        }

        @Override
        public String toString() {
            // Lists every ExtraBean field, and a new field appears in logs only once it is added
            // here by hand. config prints as Object's class name and hash because ConfigBean has
            // no toString.
            return "ExtraBean{" +
                    "defaultX='" + defaultX + '\'' +
                    ", text='" + text + '\'' +
                    ", qq='" + qq + '\'' +
                    ", forceUpdate=" + forceUpdate +
                    ", currentVersion='" + currentVersion + '\'' +
                    ", newVersion='" + newVersion + '\'' +
                    ", url='" + url + '\'' +
                    ", toast=" + toast +
                    ", config=" + config +
                    ", title='" + title + '\'' +
                    ", subtitle='" + subtitle + '\'' +
                    ", desc='" + desc + '\'' +
                    ", footer='" + footer + '\'' +
                    ", privacy_agreement='" + privacy_agreement + '\'' +
                    ", privacy_agreement2='" + privacy_agreement2 + '\'' +
                    ", private_protocal='" + private_protocal + '\'' +
                    ", membership_protocal='" + membership_protocal + '\'' +
                    ", disclaimer='" + disclaimer + '\'' +
                    ", htmlUrl='" + htmlUrl + '\'' +
                    ", forceRead=" + forceRead +
                    ", forceTips='" + forceTips + '\'' +
                    ", lottie=" + lottie +
                    ", delay=" + delay +
                    ", always=" + always +
                    '}';
        }
    }

    /**
     * Holds only a WeappBean and adds no behaviour, giving the nested JSON object its own level.
     */
    public static class ConfigBean {
        private WeappBean weapp;

        public WeappBean getWeapp() {
            return weapp;
        }

        public void setWeapp(WeappBean weapp) {
            this.weapp = weapp;
        }
    }

    /**
     * Shared by UploadConfigRes.weapp and ConfigBean.weapp, so any field added or renamed here
     * changes both JSON shapes at once.
     */
    public static class WeappBean {

        private String appid;
        /**
         * The field name matches the JSON key exactly, underscore included, which is why the
         * accessors keep it.
         */
        private String mp_origin_id;

        public String getAppid() {
            return appid;
        }

        public void setAppid(String appid) {
            this.appid = appid;
        }

        public String getMp_origin_id() {
            return mp_origin_id;
        }

        public void setMp_origin_id(String mp_origin_id) {
            this.mp_origin_id = mp_origin_id;
        }
    }
}
