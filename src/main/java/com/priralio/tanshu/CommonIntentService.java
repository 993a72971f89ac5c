/*
 * Runs the app's background network jobs. Each static start method builds an Intent tagged with an
 * action and enqueues it under one job id. onHandleWork then dispatches by action to a method that
 * sends an asynchronous request, and its callback writes the results into SPUtils preferences,
 * UserManager or HttpConfig. VIP polling shares mHandler and pollingCount with the
 * getMyCurrentConfig callback: the config is fetched again at growing intervals while the user has
 * vip_level 0 and the temp_vip flag is set, and after ten retries a "contactService" broadcast is
 * sent. startActionDomain limits the domain refresh to once a day by means of a stored timestamp.
 */
package com.priralio.tanshu;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.blankj.utilcode.util.SPUtils;
import com.google.gson.Gson;
import com.priralio.tanshu.bean.response.PermissionSettingRes;
import com.priralio.tanshu.bean.response.UploadConfigRes;
import com.priralio.tanshu.bean.response.UserConfigInfo;
import com.priralio.tanshu.http.ApiCallBack;
import com.priralio.tanshu.http.HttpConfig;
import com.priralio.tanshu.http.HttpHelper;
import com.priralio.tanshu.util.LoadDialogUtils;
import com.priralio.tanshu.util.UserManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Every start method enqueues with the same JOB_ID, so all actions share one work queue and reach
 * onHandleWork one at a time in the order they were queued. Each handler only starts an
 * asynchronous call, though, so responses can come back in any order.
 */
public class CommonIntentService extends JobIntentService {
	/**
	 * The action strings are the only routing key: onHandleWork matches them with equals, so an
	 * intent carrying any other action is dropped without effect.
	 */
	private static final String ACTION_PAY_FAILURE = "com.priralio.tanshu.action.FOO";
	private static final String ACTION_VIP = "com.priralio.tanshu.action.VIP";
	private static final String ACTION_POLLINGVIP = "com.priralio.tanshu.action.POLLINGVIP";
	private static final String ACTION_DOMAIN = "com.priralio.tanshu.action.DOMAIN";
	private static final String ACTION_META = "com.priralio.tanshu.action.meta";
	private static final String ACTION_GET_GUIDANCE = "com.priralio.tanshu.action.GUIDANCE";

	// Id for our job.
	private static final int JOB_ID = 10111;

	/**
	 * These extras are read only for ACTION_PAY_FAILURE, and carry the payment type and status
	 * into postPayFailure.
	 */
	private static final String EXTRA_PAYMENT_TYPE = "com.priralio.tanshu.extra.PARAM1";
	private static final String EXTRA_STATUS = "com.priralio.tanshu.extra.PARAM2";

	private static final String TAG = "CommonIntentService";
	private static final int MSG_POLLING = 0x01;
	/**
	 * The no-argument Handler binds to the looper of the thread that creates the service instance,
	 * so handleMessage and the delayed retries run there and not on the work queue's thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(@NonNull Message msg) {
			super.handleMessage(msg);
			// MSG_POLLING is the only message handled. The refetch happens only while the cached
			// config still shows vip_level 0 and temp_vip is true, so a nonzero level or a cleared
			// flag ends the poll chain here.
			if (msg.what == MSG_POLLING) {
				if (UserManager.getInstance().getUserConfigInfo() != null &&
								UserManager.getInstance().getUserConfigInfo().getVip_level() == 0 &&
								SPUtils.getInstance().getBoolean("temp_vip")) {
					getMyCurrentConfig(true);
				}
			}
		}
	};

	/**
	 * Counts the retries scheduled in the current VIP poll. ACTION_POLLINGVIP resets it to 0, and
	 * the getMyCurrentConfig callback increments it and reads it to pick the next delay or to
	 * stop.
	 */
	private int pollingCount = 0;

	public static void startActionGetGuidance(Context context) {
		Intent intent = new Intent(context, CommonIntentService.class);
		intent.setAction(ACTION_GET_GUIDANCE);
		enqueueWork(context, CommonIntentService.class, JOB_ID, intent);
	}

	/**
	 * Starts this service to report a failed payment. If the service is already performing a task
	 * this action will be queued.
	 */
	public static void startActionPay(Context context, String payment_type, String status) {
		Intent intent = new Intent(context, CommonIntentService.class);
		intent.setAction(ACTION_PAY_FAILURE);
		intent.putExtra(EXTRA_PAYMENT_TYPE, payment_type);
		intent.putExtra(EXTRA_STATUS, status);
		enqueueWork(context, CommonIntentService.class, JOB_ID, intent);
	}

	/**
	 * 更新vip
	 * @param context
	 */
	public static void startActionVIP(Context context) {
		Intent intent = new Intent(context, CommonIntentService.class);
		intent.setAction(ACTION_VIP);
		enqueueWork(context, CommonIntentService.class, JOB_ID, intent);
	}

	/**
	 * 检测新的会员状态
	 * @param context
	 */
	public static void startActionPollingVip(Context context) {
		Intent intent = new Intent(context, CommonIntentService.class);
		intent.setAction(ACTION_POLLINGVIP);
		enqueueWork(context, CommonIntentService.class, JOB_ID, intent);
	}

	/**
	 * Runs only when more than 86,400,000 ms (24 hours) have passed since the stored time. For
	 * example, with the last run stored at t, a call at exactly t+86,400,000 is skipped and one at
	 * t+86,400,001 runs. The timestamp is saved before enqueueing, so a request that then fails
	 * still blocks further calls for a day.
	 */
	public static void startActionDomain(Context context) {
		long lastTimeGetDomain = SPUtils.getInstance().getLong("last_time_get_domain");
		long currentTime = System.currentTimeMillis();
		if ((currentTime - lastTimeGetDomain) > 1000 * 60 * 60 * 24) {
			SPUtils.getInstance().put("last_time_get_domain", currentTime);

			Intent intent = new Intent(context, CommonIntentService.class);
			intent.setAction(ACTION_DOMAIN);
			enqueueWork(context, CommonIntentService.class, JOB_ID, intent);
		}
	}

	/**
	 * Skips the daily check and leaves last_time_get_domain untouched, so it does not delay the
	 * next throttled refresh.
	 */
	public static void startActionDomainNow(Context context) {
		Intent intent = new Intent(context, CommonIntentService.class);
		intent.setAction(ACTION_DOMAIN);
		enqueueWork(context, CommonIntentService.class, JOB_ID, intent);
	}

	public static void startActionMeta(Context context) {
		Intent intent = new Intent(context, CommonIntentService.class);
		intent.setAction(ACTION_META);
		enqueueWork(context, CommonIntentService.class, JOB_ID, intent);
	}

	@Override
	protected void onHandleWork(@NonNull Intent intent) {
		// Each action maps to exactly one handler. Only ACTION_POLLINGVIP does not make a request
		// at once; it schedules the first poll through mHandler instead.
		final String action = intent.getAction();
		if (ACTION_PAY_FAILURE.equals(action)) {
			postPayFailure(intent.getStringExtra(EXTRA_PAYMENT_TYPE), intent.getStringExtra(EXTRA_STATUS));
		} else if (ACTION_VIP.equals(action)) {
			getMyCurrentConfig(false);
		}  else if (ACTION_DOMAIN.equals(action)) {
			getDomain();
		} else if (ACTION_POLLINGVIP.equals(action)) {
			// Resetting the counter here starts a fresh set of ten retries, and the first check
			// runs 1500 ms later.
			pollingCount = 0;
			mHandler.sendEmptyMessageDelayed(MSG_POLLING, 1500);
		} else if (ACTION_META.equals(action)) {
			getRestMeta();
		} else if (ACTION_GET_GUIDANCE.equals(action)) {
			getGuidance();
		}
	}


	/**
	 * 上报支付失败
	 */
	private void postPayFailure(String payment_type, String status) {
		// The report combines the order refid held by UserManager with the caller's status and
		// payment type.
		Map<String,Object> body = new HashMap<>();
		body.put("refid", UserManager.getInstance().getOrder_refid());
		body.put("status",status);
		body.put("payment_type",payment_type);
		// Both outcomes are ignored, so the report is fire-and-forget and nothing is retried or
		// stored.
		HttpHelper.getApiService().postPayFailure(body).enqueue(new Callback<Void>() {
			@Override
			public void onResponse(Call<Void> call, Response<Void> response) {

			}

			@Override
			public void onFailure(Call<Void> call, Throwable t) {

			}
		});
	}

	/**
	 * Fetches the user's config and stores any non-null result in UserManager. With isPolling
	 * false (ACTION_VIP) that is all it does. With isPolling true, while vip_level is 0 and
	 * temp_vip is set, each response schedules the next poll after pollingCount*2000 ms: 2000,
	 * 4000, … up to 20000 ms. The 11th response, with the count at 10, sends the broadcast instead
	 * and schedules nothing, so the chain waits about 1500 + 110000 = 111,500 ms in total, plus
	 * request time.
	 */
	public void getMyCurrentConfig(final boolean isPolling) {
		// 获取用户状态
		HttpHelper.getApiService().getMyCurrentConfig().enqueue(new ApiCallBack<UserConfigInfo>() {
			@Override
			public void onSuccess(UserConfigInfo data) {
				if (data != null) {
					UserManager.getInstance().setUserConfigInfo(data);
					if (isPolling) {
						if (UserManager.getInstance().getUserConfigInfo().getVip_level() == 0 &&
										SPUtils.getInstance().getBoolean("temp_vip")) {
							if (pollingCount > 9) {
								Intent intent = new Intent("contactService");
								// setPackage limits the "contactService" broadcast to receivers
								// inside this app's own package.
								intent.setPackage(getPackageName());
								sendBroadcast(intent);
							} else {
								pollingCount++;
								mHandler.sendEmptyMessageDelayed(MSG_POLLING, pollingCount * 2000);
							}
						}
					}
				}

			}

			@Override
			public void onFail(int code, String msg) {
				// A failed poll, e.g. on a brief network drop, counts as an unchanged answer
				if (isPolling) {
					// If no config has been cached yet, onSuccess receives null and does nothing,
					// so the poll chain ends at this point.
					onSuccess(UserManager.getInstance().getUserConfigInfo());
				}
			}
		});
	}


	/**
	 * On an HTTP 200 response with a body, the JSON is parsed. A non-empty "portal" is persisted
	 * and applied at once to APP_HOST and HOST; for example, portal "x" makes HOST "x/rest/".
	 */
	private void getDomain() {
		HttpHelper.getApiService().getDomain(HttpConfig.getDomain()).enqueue(new Callback<ResponseBody>() {
			@Override
			public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
				if (response.code() == 200) {
					ResponseBody responseBody = response.body();

					if (responseBody != null) {
						try {
							JSONObject json = new JSONObject(responseBody.string());
							String portal = json.optString("portal");
							if (!TextUtils.isEmpty(portal)) {
								SPUtils.getInstance().put("domain", portal);
								HttpConfig.APP_HOST = portal;
								HttpConfig.HOST = String.format(Locale.CHINA,"%s/rest/", HttpConfig.APP_HOST);
							}
							// getJSONObject and getString throw when a key is missing, and the
							// catch below then skips every later write. The portal update above
							// has already been applied by then, so it survives a malformed ad
							// section.
							JSONObject adAppId = json.getJSONObject("adAppId");
							String pangleId = adAppId.getString("pangle");

							SPUtils.getInstance().put("ads_pangle_id",pangleId);

							JSONObject adConfig = json.getJSONObject("adConfig");

							JSONObject splash = adConfig.getJSONObject("splash");
							JSONObject dialogue = adConfig.getJSONObject("dialogue");

							JSONArray adsSplashIds = splash.getJSONArray("ads");
							JSONArray adsDialogueIds = dialogue.getJSONArray("ads");


							// The ad id arrays are stored as their JSON text, so readers must
							// parse them back into arrays.
							SPUtils.getInstance().put("ads_dialogue",adsDialogueIds.toString());
							SPUtils.getInstance().put("ads_splash",adsSplashIds.toString());

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}

			@Override
			public void onFailure(Call<ResponseBody> call, Throwable t) {

			}
		});
	}


	/**
	 * 获取各种配置入口
	 */
	private void getRestMeta() {
		// Each entry's key chooses where its value or extra goes; keys that are not listed fall
		// through the switch and are ignored. Entries that read extra are guarded against a null
		// extra, while value-only keys store the value directly, so a later entry with the same
		// key overwrites an earlier one.
		HttpHelper.getApiService().getRestMeta().enqueue(new ApiCallBack<ArrayList<UploadConfigRes>>() {
			@Override
			public void onSuccess(ArrayList<UploadConfigRes> data) {
				Log.i("CommonIntentService", "getRestMeta onSuccess:");
				for (UploadConfigRes datum : data) {
					switch (datum.getKey()) {
						case "geoUploadMinTime":
							// The three geo timing and distance values go through
							// Integer.parseInt, so they must be decimal integer strings.
							SPUtils.getInstance().put("geoUploadMinTime", Integer.parseInt(datum.getValue()));
							break;
						case "geoFetchMinTime":
							SPUtils.getInstance().put("geoFetchMinTime",Integer.parseInt(datum.getValue()));

							break;
						case "geoFetchMinDistance":
							SPUtils.getInstance().put("geoFetchMinDistance",Integer.parseInt(datum.getValue()));

							break;
						case "toast_no_pay":
							if (datum.getExtra() != null) {
								SPUtils.getInstance().put("toast_no_pay_text",datum.getExtra().getText());
								SPUtils.getInstance().put("toast_no_pay_title",datum.getExtra().getTitle());
							}
							break;
						case "invite_tips":
							if (datum.getExtra() != null) {
								SPUtils.getInstance().put("invite_tips_text",datum.getExtra().getText());
							}
							break;
						case "accept_invite_tips":
							if (datum.getExtra() != null) {
								SPUtils.getInstance().put("accept_invite_tips_text",datum.getExtra().getText());
							}
							break;
						case "freetrail":
							SPUtils.getInstance().put("freetrail_value",datum.getValue());
							break;
						case "geo_permission_consent":
							if (datum.getExtra() != null) {
								SPUtils.getInstance().put("geo_permission_consent_text",datum.getExtra().getText());
							}
							break;
						case "vip_banner":
							if (datum.getExtra() != null) {
								// Joins the lottie names with commas and removes the trailing
								// comma, so ["a","b"] becomes "a,b,", then "a,b". An empty list
								// gives "", which is not stored, so the previous value is kept.
								StringBuilder sb = new StringBuilder();
								for (String s : datum.getExtra().getLottie()) {
									sb.append(s).append(",");
								}
								String lottie = sb.toString();
								if (lottie.endsWith(",")) {
									lottie = lottie.substring(0, lottie.length()-1);
								}
								if (!TextUtils.isEmpty(lottie)) {
									SPUtils.getInstance().put("vip_banner_lottie",lottie);
								}
							}
							break;
						case "delete_account_warning":
							if (datum.getExtra() != null) {
								SPUtils.getInstance().put("delete_account_warning_text",datum.getExtra().getText());
							}
							break;
						case "delete_account_tips":
							if (datum.getExtra() != null) {
								SPUtils.getInstance().put("delete_account_tips_text",datum.getExtra().getTitle());
							}
							break;
						case "geo_permission_request":
							if (datum.getExtra() != null) {
								// Only an always value of 1 gives true; any other value stores
								// false.
								boolean isShow = datum.getExtra().getAlways() == 1 ? true : false;
								Log.e(TAG, "alwaysShowGeoPermission: " + isShow);
								SPUtils.getInstance().put("always_show_geo_permission",isShow);
							}
							break;
						case "vip":
							if (datum.getExtra() != null) {
								SPUtils.getInstance().put("vip_title",datum.getExtra().getTitle());
								SPUtils.getInstance().put("vip_subtitle",datum.getExtra().getSubtitle());
								SPUtils.getInstance().put("vip_desc",datum.getExtra().getDesc());
								SPUtils.getInstance().put("vip_footer",datum.getExtra().getFooter());
							}
							break;
						case "toast_tips_disagree":
							if (datum.getExtra() != null) {
								SPUtils.getInstance().put("toast_tips_disagree",datum.getExtra().getText());
							}
							break;
						case "wechatpay_appid":
							SPUtils.getInstance().put("wechatpay_appid",datum.getValue());
							break;
						case "payment_callback_issue":
							SPUtils.getInstance().put("payment_callback_issue_value",datum.getValue());

							if (datum.getExtra() != null) {
								SPUtils.getInstance().put("payment_callback_issue_text",datum.getExtra().getText());
								SPUtils.getInstance().put("payment_callback_issue_qq",datum.getExtra().getQq());
							}
							break;
						case "shareUrl":
							SPUtils.getInstance().put("shareUrl",datum.getValue());
							break;
						case "query_date_limit_tips":
							if (datum.getExtra() != null) {
								SPUtils.getInstance().put("query_date_limit_tips_text",datum.getExtra().getText());
							}
							break;
						case "login_welcome":
							if (datum.getExtra() != null) {
								SPUtils.getInstance().put("login_welcome_title",datum.getExtra().getTitle());
								SPUtils.getInstance().put("login_welcome_desc",datum.getExtra().getDesc());
							}
							break;
						case "unlock_tips":
							if (datum.getExtra() != null) {
								SPUtils.getInstance().put("unlock_tips_text",datum.getExtra().getText());
							}
							break;
						case "toast_tips2":
							if (datum.getExtra() != null) {
								SPUtils.getInstance().put("toast_tips2_title", datum.getExtra().getTitle());
								SPUtils.getInstance().put("toast_tips2_htmlUrl", datum.getExtra().getHtmlUrl());
								SPUtils.getInstance().put("toast_tips2_forceRead", datum.getExtra().isForceRead());
								SPUtils.getInstance().put("toast_tips2_forceTips", datum.getExtra().getForceTips());
							}
							break;
						case "tutorialUrl":
							SPUtils.getInstance().put("tutorialUrl", datum.getValue());
							break;
						case "urls":
							if (datum.getExtra() != null) {
								SPUtils.getInstance().put("url_privacy_agreement", datum.getExtra().getPrivacy_agreement());
								SPUtils.getInstance().put("url_private_protocal", datum.getExtra().getPrivate_protocal());
								SPUtils.getInstance().put("url_membership_protocal", datum.getExtra().getMembership_protocal());
								SPUtils.getInstance().put("url_disclaimer", datum.getExtra().getDisclaimer());
							}
							break;
						case "login_first":
							// login_first, location_tips and show_customer_service are held in
							// UserManager rather than in preferences, so they last only as long as
							// that object's state does.
							UserManager.getInstance().setLoginFirst(datum.getValue());
							break;
						case "location_tips":
							if (datum.getExtra() != null) {
								UserManager.getInstance().setLocation_tips(datum.getExtra().getText());
							}
							break;
						case "show_customer_service":
							UserManager.getInstance().setShow_customer_service(datum.getValue());
							break;
						case "onlineServiceUrl":
							SPUtils.getInstance().put("onlineServiceUrl", datum.getValue());
							break;
						case "oneclicklogin_welcome":
							if (datum.getExtra() != null) {
								SPUtils.getInstance().put("oneclicklogin_welcome_title", datum.getExtra().getTitle());
								SPUtils.getInstance().put("oneclicklogin_welcome_desc", datum.getExtra().getDesc());
							}
							break;
						case "setting_guide_url":
							if (datum.getExtra() != null) {
								SPUtils.getInstance().put("setting_guide_url", datum.getExtra().getUrl());
							}
							break;
						case "strategy001":
							SPUtils.getInstance().put("strategy001", datum.getValue());
							break;
						case "loyalTest001":
							SPUtils.getInstance().put("loyalTest001", datum.getValue());
							break;
						case "show_strategy_test":
							SPUtils.getInstance().put("show_strategy_test", datum.getValue());
							break;
						case "official_website":
							SPUtils.getInstance().put("official_website", datum.getValue());
							break;
					}
				}
			}
		});
	}

	/**
	 * Asks for permission guidance matched to the device: the brand is lowercased, so "ABC" is
	 * sent as "abc", together with the Android release string.
	 */
	private void getGuidance() {

		Map<String,Object> params = new HashMap<>();
		params.put("mobile", Build.BRAND.toLowerCase());
		params.put("version", Build.VERSION.RELEASE);

		HttpHelper.getApiService().getGuidance(params).enqueue(new ApiCallBack<List<PermissionSettingRes>>() {
			@Override
			public void onSuccess(List<PermissionSettingRes> data) {
				// The loading dialog is closed on success and on failure.
				LoadDialogUtils.closeDialog();
				// An empty list leaves any guidance saved earlier in place. A non-empty list is
				// serialized with Gson and replaces the stored "guidance" JSON.
				int size = data.size();
				if (size > 0) {
					String json = new Gson().toJson(data);
					SPUtils.getInstance().put("guidance",json);
				}
			}

			@Override
			public void onFail(int code, String msg) {
				// The base class's failure handling runs first, and then the same dialog close as
				// on success, so the loading dialog is not left open.
				super.onFail(code, msg);
				LoadDialogUtils.closeDialog();
			}
		});
	}
}
