/*
 * Retrofit declarations for the app's REST endpoints, covering auth, payments, friends, contacts,
 * geofences, positions, metadata and notifications. Each path begins with "/", so Retrofit
 * resolves it from the host root, and the "/rest/" path in the base URL from HttpHelper is
 * replaced, not added to. The three @Url methods take a full address and ignore the base URL.
 */
package com.priralio.tanshu.http;

import com.priralio.tanshu.bean.UserActionReq;
import com.priralio.tanshu.bean.reqest.BindPhoneReq;
import com.priralio.tanshu.bean.reqest.LoginReq;
import com.priralio.tanshu.bean.reqest.PayReq;
import com.priralio.tanshu.bean.reqest.VisitorLoginReq;
import com.priralio.tanshu.bean.response.AlipayRes;
import com.priralio.tanshu.bean.response.AllMessageRes;
import com.priralio.tanshu.bean.response.BaseRes;
import com.priralio.tanshu.bean.response.BindPhoneRes;
import com.priralio.tanshu.bean.response.ContactRes;
import com.priralio.tanshu.bean.response.DisguisedVoiceRes;
import com.priralio.tanshu.bean.response.ElevationRes;
import com.priralio.tanshu.bean.response.FriendRes;
import com.priralio.tanshu.bean.response.FriendsRes;
import com.priralio.tanshu.bean.response.GeoFenceRes;
import com.priralio.tanshu.bean.response.LocationInfoRes;
import com.priralio.tanshu.bean.response.LoginRes;
import com.priralio.tanshu.bean.response.PermissionSettingRes;
import com.priralio.tanshu.bean.response.PriceConfigRes;
import com.priralio.tanshu.bean.response.SearchFriendRes;
import com.priralio.tanshu.bean.response.ShareAddFriendRes;
import com.priralio.tanshu.bean.response.StayPointRes;
import com.priralio.tanshu.bean.response.Strategy001Res;
import com.priralio.tanshu.bean.response.ThirdServiceConfigRes;
import com.priralio.tanshu.bean.response.ThirdServiceRes;
import com.priralio.tanshu.bean.response.TimingRes;
import com.priralio.tanshu.bean.response.UpdateVersionRes;
import com.priralio.tanshu.bean.response.UploadConfigRes;
import com.priralio.tanshu.bean.response.UserConfigInfo;
import com.priralio.tanshu.bean.response.WXPayRes;
import com.priralio.tanshu.bean.response.ZzcsRes;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface ApiService {

    @GET("/rest/auth/sms")
    Call<BaseResponse> getSMSCode(@Query("phone") String phoneNumer);

    @POST("/rest/auth/login")
    Call<LoginRes> login(@Body LoginReq loginReq);

    @POST("/rest/payment/alipay")
    Call<AlipayRes> requestAliPay(@Body PayReq req);

    @POST("/rest/payment/pay")
    Call<WXPayRes> requestWXPay(@Body PayReq req);

    @GET("/rest/user/elevation")//我的高程
    Call<ElevationRes> getMyElevation();

    @GET("/rest/user/friends")//获取关注列表
    Call<FriendsRes> getFriendList();

    @GET("/rest/user/friends/request")
    Call<AllMessageRes> getAllCareMeRequest();//获取关注我申请列表

    /**
     * A Void response carries no body, so a successful call reaches ApiCallBack.onSuccess with
     * null.
     */
    @POST("/rest/user/friends/request/confirm")
    Call<Void> handleCareMeRequest(@Body Map<String, Object> req);//同意不同意关注

    @POST("/rest/user/friends/request")
    Call<BaseRes> addFriend(@Body Map<String, Object> req);//添加关注

    @GET("/rest/user/friends/{refid}")
    Call<FriendRes> getFriend(@Path("refid") String refid);

    @POST("/rest/user/contacts/urgentCall")
    Call<BaseRes> sendSOSRequest();

    @GET("/rest/user/friends/{refid}/elevation")//关注人高程
    Call<ElevationRes> getUserElevation(@Path("refid") String refid);



    @POST("/rest/order/failure")
    Call<Void> postPayFailure(@Body Map<String, Object> req);

    @GET("/rest/view/vip")
    Call<PriceConfigRes> getPriceConfig();

    @POST("/rest/auth/bind-phone")
    Call<BindPhoneRes> bindPhone(@Body BindPhoneReq request);

    /**
     * An Object result lets Gson parse any JSON shape without a specific bean.
     */
    @PUT("/rest/user/friends")
    Call<Object> fixCare(@Body FriendRes friendRes);

    @DELETE("/rest/user/friends")
    Call<Object> deleteCare(@Query("refid") String refid);

    @POST("/rest/user/positions")
    Call<Void> uploadPositionInfo(@Body Map<String, Object> param);

    @GET
    Call<Strategy001Res> getStrategy001(@Url String url);

    /**
     * Returns the raw ResponseBody, so the caller parses the text and is responsible for closing
     * it.
     */
    @GET
    Call<ResponseBody> getDomain(@Url String url);

    @GET("/rest/thirdservice")
    Call<ThirdServiceRes> getThirdService();

    /**
     * The query string is fixed inside the path, so every call asks for the same metadata key.
     */
    @GET("/rest/meta/key?categories=app&key=thirdService")
    Call<ThirdServiceConfigRes> getThirdServiceConfig();

    @POST("/rest/auth/oneclick-login")
    Call<BindPhoneRes> onebtnlogin(@Body LoginReq req);

    @GET("/rest/user/search")
    Call<SearchFriendRes> searchFriend(@Query("phone") String phone);

    @GET("/rest/meta/key?categories=androidconfig&key=fakeWechat")
        //录音伪装
    Call<DisguisedVoiceRes> getDisguisedVoice();

    @GET
    Call<ZzcsRes> getZzcsConfig(@Url String url);


    @POST("/rest/auth/visitorLogin")
    Call<LoginRes> visitorLogin(@Body VisitorLoginReq request);

    /**
     * The Cache-Control header is added to this request only.
     */
    @GET("/rest/view/guidance")
    @Headers("Cache-Control:public,max-age=120")
    Call<List<PermissionSettingRes>> getGuidance(@QueryMap Map<String, Object> param);

    /**
     * Each map entry becomes one query parameter.
     */
    @GET("/rest/notify")
    Call<Map<String, Integer>> getNotify(@QueryMap Map<String, String> req);

    @GET("/rest/user/contacts")
    Call<List<ContactRes>> getSOSContact();
    @POST("/rest/user/contacts")
    Call<BaseRes> uploadSOSContact(@Body Map<String, String> param);
    /**
     * The argument is sent as the "refid" query parameter, whatever its Java name says.
     */
    @DELETE("/rest/user/contacts")
    Call<BaseRes> deleteSOSContact(@Query("refid") String phone_contact);

    @GET("/rest/user/current")
    Call<UserConfigInfo> getMyCurrentConfig();

    @GET("/rest/meta?categories=androidconfig")
    Call<ArrayList<UploadConfigRes>> getRestMeta();

    @PUT("/rest/user/current")
    Call<BaseRes> putUserCurrent(@Body Map<String, String> params);

    @GET("/rest/meta")
    Call<ArrayList<PriceConfigRes.VipBean>> getVipConfig(@Query("categories") String categories);

    @DELETE("/rest/user/geofence")
    Call<BaseRes> deleteGeoFence(@Query("refid") String refid);

    /**
     * Filters by the "friend_refid" query parameter.
     */
    @GET("/rest/user/geofence")
    Call<GeoFenceRes> getGeoFence(@Query("friend_refid") String friendRefid);
    @POST("/rest/user/geofence")
    Call<BaseRes> postGeoFence(@Body Map<String, Object> param);
    @PUT("/rest/user/geofence")
    Call<BaseRes> putGeoFence(@Body Map<String, Object> param);

    @GET("/rest/user/positions")
    Call<LocationInfoRes> getMyLocationInfos(@QueryMap Map<String, Object> param);
    /**
     * The same path as getStayPoints; the two methods differ only in the bean the response is
     * parsed into, so the query map must ask for data that matches the chosen bean.
     */
    @GET("/rest/user/friends/{carePersonId}/positions")
    Call<LocationInfoRes> getCarePersonPosition(@Path("carePersonId") String carePersonId, @QueryMap Map<String, Object> param);
    @GET("/rest/user/friends/{carePersonId}/positions")
    Call<StayPointRes> getStayPoints(@Path("carePersonId") String carePersonId, @QueryMap Map<String, Object> param);
    /**
     * The same path as getMyLocationInfos, parsed as StayPointRes.
     */
    @GET("/rest/user/positions")
    Call<StayPointRes> getMyStayPoints(@QueryMap Map<String, Object> param);
    @POST("/rest/user/share")
    Call<Map<String, String>> getShareToken(@Body Map<String, String> param);
    @POST("/rest/user/invite/confirm")
    Call<Void> shareConfirm(@Body Map<String, String> param);
    @POST("/rest/user/invite")
    Call<ShareAddFriendRes> shareAddFriend(@Body Map<String, Object> param);

    /**
     * The two identity headers are passed per call rather than added globally, and Retrofit leaves
     * out a header whose value is null.
     */
    @POST("/rest/user/ua")
    Call<ResponseBody> postUserAction(@Header("sw-user-refid") String userRefid,
                                                  @Header("sw-device-token") String deviceToken,
                                                  @Body UserActionReq reqUserAction);
    @GET("/rest/view/updateVersion")
    Call<UpdateVersionRes> updateVersion();
    /**
     * Map-bodied payment calls under /rest/thirdservice, separate from the PayReq-based payment
     * endpoints above.
     */
    @POST("/rest/thirdservice/pay/wechatpay")
    Call<WXPayRes> wechatpay(@Body Map<String, Object> map);
    @POST("/rest/thirdservice/pay/alipay")
    Call<AlipayRes> alipay(@Body Map<String, Object> map);
    @POST("/rest/user/freetrail/request")
    Call<BaseRes> postFreeTrail(@Body Map<String, Object> map);
    /**
     * Account cancellation reuses the login request body.
     */
    @POST("/rest/user/cancellation")
    Call<BaseRes> cancelAccount(@Body LoginReq req);
    @POST("/rest/auth/active")
    Call<Void> requestStartLog(@Body Map<String, Object> param);
    /**
     * POST, GET and DELETE on the same timing path create, read and remove one timing setting.
     */
    @POST("/rest/notify/timing")
    Call<ResponseBody> postTiming(@Body Map<String, Object> param);
    @GET("/rest/notify/timing")
    Call<TimingRes> getTiming();
    @DELETE("/rest/notify/timing")
    Call<ResponseBody> deleteTiming();
}
