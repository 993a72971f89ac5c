/*
 * Base Retrofit callback that turns each HTTP status into either onSuccess, for 200 only, or
 * onFail(code, msg), showing toasts along the way. Subclasses must implement onSuccess and may
 * override onFail, which does nothing by default. A 401 also logs the user out, posts a sticky
 * EventBus event and opens BindActivity before onFail runs. Transport errors go through onFailure,
 * which maps the exception type to a message, toasts some of them, starts a domain refresh on
 * UnknownHostException, and always ends with onFail(-1, message).
 */
package com.priralio.tanshu.http;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.priralio.tanshu.CommonIntentService;
import com.priralio.tanshu.FindToolerApplication;
import com.priralio.tanshu.bean.EventBusBean;
import com.priralio.tanshu.ui.activity.BindActivity;
import com.priralio.tanshu.util.UserManager;

import java.io.EOFException;
import java.io.IOException;
import java.net.ConnectException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Locale;

import javax.net.ssl.SSLException;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class ApiCallBack<T> implements Callback<T> {

    public abstract void onSuccess(T result);

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        // Anything thrown inside this block, including from an onSuccess override, reaches the
        // caller as onFail with code -1.
        try {
            switch (response.code()) {
                case 200:
                    // Only 200 counts as success; other 2xx codes such as 201 or 204 fall to the
                    // default branch and become failures, and an empty 200 body reaches onSuccess
                    // as null.
                    onSuccess(response.body());
                    break;
                case 500:
                    // The message is the "errmsg" field of the JSON error body, or empty if it
                    // cannot be read, so {"errmsg":"x"} becomes "x(500)"; no toast is shown for
                    // 500.
                    String errorMsg = getMsg(response);
                    errorMsg += "(500)";
                    onFail(500, errorMsg);
                    break;
                case 400:
                    String errorMessage = "";
                    try {
                        if (response.errorBody() != null) {
                            // string() consumes the error body, so the text is kept in a local
                            // variable and not read a second time.
                            errorMessage = response.errorBody().string();
                            ToastUtils.showShort(errorMessage);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    onFail(400, errorMessage);
                    break;
                case 401:
                    try {
                        if (response.errorBody() != null) {
                            ToastUtils.showLong(response.errorBody().string());
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Runs in this order: logout, sticky event, start the login screen, then
                    // onFail with a fixed message rather than the server text.
                    UserManager.getInstance().logout();
                    EventBus.getDefault().postSticky(new EventBusBean("guanxiList"));
                    Activity topActivity = ActivityUtils.getTopActivity();
                    // Without a top activity the application context starts the screen, which
                    // needs FLAG_ACTIVITY_NEW_TASK.
                    if (topActivity == null){
                        Intent intent = new Intent(FindToolerApplication.getInstance(), BindActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        FindToolerApplication.getInstance().startActivity(intent);
                    }else {
                        Intent intent = new Intent(ActivityUtils.getTopActivity(),BindActivity.class);
                        ActivityUtils.getTopActivity().startActivity(intent);
                    }

                    onFail(401, "登录失效，请重新登录");
                    break;
                case 403:
                    String errorText = "";
                    try {
                        if (response.errorBody() != null) {
                            errorText = response.errorBody().string();
                            ToastUtils.showLong(errorText);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    onFail(403, errorText);
                    break;
                case 404:
                    ToastUtils.showShort("服务器错误，请重试(404)");
                    onFail(404, "服务器错误，请重试(404)");
                    break;
                default:
                    // The toast shows the numeric code, for example "(502)", while onFail receives
                    // the HTTP reason phrase instead.
                    ToastUtils.showShort(String.format(Locale.CHINA, "服务器错误，请重试(%d)", response.code()));
                    onFail(response.code(), response.message());
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            onFail(-1, e.toString());
        }
    }

    /**
     * Any error is swallowed, including a null error body or text that is not JSON, and the result
     * is then ""; optString also returns "" when "errmsg" is absent.
     */
    private String getMsg(Response<T> response) {
        String msg = "";
        try {
            JSONObject jsonObject = new JSONObject(response.errorBody().string());
            msg = jsonObject.optString("errmsg");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return msg;
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        Log.e("OkHttp", "Throwable---->" + t.toString());
        String showmsg = "";
        boolean isShow = false;
        // The order of the checks matters: ConnectException is a SocketException, and timeouts,
        // SSL errors and EOF are IOExceptions, so each must be tested before its broader branch.
        // Timeouts are logged but not toasted.
        if (t instanceof SocketTimeoutException) {
            Log.e("OkHttp", "服务器响应超时---->" + t.toString());
            showmsg = "服务器响应超时";

        } else if (t instanceof ConnectException) {
            showmsg = "服务器连接异常";
            isShow = true;

        } else if (t instanceof SSLException) {
            showmsg = "证书验证失败";
            isShow = true;

        } else if (t instanceof EOFException) {
            showmsg = "EOFException";
            isShow = true;

        } else if (t instanceof ProtocolException) {
            showmsg = t.toString();
            isShow = true;

        } else if (t instanceof SocketException) {
            // The URL appears only in the message passed to onFail, because this branch does not
            // set isShow.
            showmsg = "Socket closed : url = " + call.request().url().toString();

        } else if (t instanceof IOException) {
            showmsg = "IOException";

        } else {
            showmsg = "获取数据失败，请重试";
            isShow = true;
        }
        // UnknownHostException falls into the IOException branch above without a toast, and this
        // separate check also starts a domain refresh.
        if (t instanceof UnknownHostException) {//请求域名详情
            CommonIntentService.startActionDomainNow(FindToolerApplication.getInstance());
        }
        if (isShow) {
            ToastUtils.showLong(showmsg);
        }
        onFail(-1, showmsg);
    }

    /**
     * The default does nothing; code -1 means either a transport failure or an exception thrown
     * while handling a response.
     */
    public void onFail(int code, String msg){

    }
}
