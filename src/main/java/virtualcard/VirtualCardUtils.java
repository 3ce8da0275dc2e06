/*
 * Manages the token used to open the virtual card, keeping the current token, the previous token
 * and the expiry "effectdate" in the "v8sdk_sp" preferences. openCard reuses the stored token
 * while the current time is before effectdate; otherwise it fetches a new token through
 * V8RequestUtil.getAppToken, saves it and opens the card. refreshAppToken fetches a token without
 * opening the card and moves the old token into lastToken. genAppTokenAsync is another path: it
 * gets an API token from getApiToken, posts a DES-encrypted query and decrypts the SM4-encoded
 * reply. The shared instance also holds the apiToken, token and lastToken fields that these calls
 * read.
 */
package virtualcard;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.jaltetia.zhixiaole.App;
import com.jaltetia.zhixiaole.R;
import com.newcapec.virtualcard.VirtualCard;
import com.newcapec.virtualcard.entity.ECardResData;
import com.newcapec.virtualcard.entity.V8SResData;
import com.newcapec.virtualcard.net.HttpUtil;
import com.newcapec.virtualcard.net.NetResponse;
import com.newcapec.virtualcard.net.V8RequestUtil;
import des.DesUtils;
import sm4.Sm4Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 虚拟卡工具类（SDK集成工具）
 * 
 * 用途：管理虚拟卡的token、打开虚拟卡界面
 */
public class VirtualCardUtils {
    /**
     * Filled with the server string resource to build the API-token endpoint used by getApiToken.
     */
    public static final String TOKEN_URL_FORMAT = "%s/openplartform/auth/api/token";
    public static final String QUERY_TOKEN_ACTION = "queryTokenInfo";
    public final String TAG = "VirtualCardUtils";
    public static VirtualCardUtils instance;
    public String apiToken;
    public SharedPreferences prefs;
    public String lastToken;
    public String token;

    public VirtualCardUtils() {
        prefs = App.getContext().getSharedPreferences("v8sdk_sp", Context.MODE_PRIVATE);
    }

    /**
     * 获取虚拟卡工具类单例
     * @return 工具类实例
     */
    public static VirtualCardUtils getInstance() {
        // Locking on the class makes concurrent first calls create a single instance.
        synchronized (VirtualCardUtils.class) {
            if(instance == null) {
                instance = new VirtualCardUtils();
            }
            return instance;
        }
    }

    public void clearTokens() {
        apiToken =null;
        prefs.edit().putString("token", "").apply();
        // Setting "0" keeps Long.parseLong working in later checks, and no current timestamp is
        // below it, so the cached token counts as expired.
        prefs.edit().putString("effectdate", "0").apply();
        prefs.edit().putString("lastToken", "").apply();
        //删除虚拟卡数据
        VirtualCard.clearUserData();
    }

    /**
     * 初始化虚拟卡
     * @param context 上下文
     */
    public void initVirtualCard(Context context, boolean isOut) {
        // 初始化SDK
        VirtualCard.init(context, isOut);
    }

    /**
     * 打开虚拟卡
     * @param context 上下文
     * @param schoolcode 学校代码
     * @param idNumber 用户标识（idserial）
     * 说明：本地Token有效时直接打开，否则获取Token后打开卡界面
     */
    public void openCard(Context context, String schoolcode, String idNumber) {
        openCardInternal(context, schoolcode, idNumber);
    }

    /**
     * 尝试打开虚拟卡
     * 流程：1.检查本地Token是否有效 → 2.有效直接打开 → 3.无效则从服务器获取新Token
     */
    public final void openCardInternal(Context context, String schoolcode, String idNumber) {
        // These fields stay set after this method returns, and the success callback in
        // genAppTokenFallback reads lastToken from here.
        this.lastToken = prefs.getString("lastToken", "");
        this.token = prefs.getString("token", "");
        // Both this timestamp and effectdate are parsed as longs and compared by number, so the
        // 14-digit form puts later times at larger values.
        String nowdate = new SimpleDateFormat("yyyyMMddhhmmss").format(new Date());
        String effectdate = prefs.getString("effectdate", "0");
        // Reuse requires a non-empty token and a current time strictly below effectdate; a
        // non-numeric effectdate makes parseLong throw NumberFormatException.
        if (!TextUtils.isEmpty(token) && Long.parseLong(nowdate) < Long.parseLong(effectdate)) {
            //刷新时间小于过期时间，可以复用
            VirtualCard.open(context, schoolcode, token, lastToken);
            return;
        }
        // When the token is missing or expired, the fallback callback path is taken, not
        // genAppTokenAsync.
        genAppTokenFallback(context, schoolcode, idNumber);
    }

    /**
     * 从服务器异步获取AppToken
     * @param context 上下文
     * @param schoolcode 学校代码
     * @param idNumber 用户标识（idserial）
     * 说明：获取成功后保存Token并打开虚拟卡界面
     */
    public void genAppTokenAsync(Context context, String schoolcode, String idNumber) {
        // Network work runs on AsyncTask's shared thread pool, so the caller does not wait, and
        // VirtualCard.open is later called from that pool thread.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // May return the cached apiToken or throw; every exception in this block is
                    // caught below and only printed.
                    String apiToken = getApiToken(context);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("schoolcode", schoolcode);
                    // idserial is DES-encrypted with the key from the string resources before it
                    // is sent.
                    jsonObject.put("idserial", DesUtils.encrypt(context.getString(R.string.des_key), idNumber));
                    String txdate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                            .format(new Date());
                    jsonObject.put("txdate", txdate);
                    Log.d(TAG, "genAppToken: " + jsonObject.toJSONString());
                    NetResponse resData = V8RequestUtil.sendData(apiToken, QUERY_TOKEN_ACTION, jsonObject.toJSONString());
                    //接口返回内容
                    String content = resData.getContent();
                    // The TypeReference keeps the generic String type of resultData during
                    // parsing.
                    ECardResData<String> eCardResData = JSON.parseObject(content, new TypeReference<ECardResData<String>>() {});
                    if (eCardResData != null && eCardResData.isSuccess()) {
                        //解密结果数据
                        String data = Sm4Utils.decrypt(eCardResData.getResultData(), context.getString(R.string.sm4_key));
                        // The decrypted JSON is parsed once for the token and again for
                        // effectdate.
                        String newToken = JSON.parseObject(data).getString("token");
                        String effectdate = JSON.parseObject(data).getString("effectdate");
                        //保存token信息
                        prefs.edit().putString("token", newToken).apply();
                        // effectdate is stored as the string that openCardInternal and getApiToken
                        // later parse as a number.
                        prefs.edit().putString("effectdate", effectdate).apply();
                        Log.d(TAG, "run: genAppToken: newToken received");
                        Log.d(TAG, "run: genAppToken: effectdate=" + effectdate);
                        //保存token信息
                        prefs.edit().putString("lastToken", newToken).apply();
                        //打开虚拟卡界面
                        VirtualCard.open(context, schoolcode, newToken, lastToken);
                    } else {
                        // A null or unsuccessful reply only logs the raw content; nothing is saved
                        // and no card opens.
                        Log.d(TAG, "queryTokenInfo: " + resData.getContent());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 从服务器获取AppToken
     * @param context 上下文
     * @param schoolcode 学校代码
     * @param idNumber 用户标识（idserial）
     * 说明：使用V8RequestUtil获取Token，成功后打开虚拟卡
     */
    public void genAppTokenFallback(Context context, String schoolcode, String idNumber) {
        // On failure only a log line is written, so the card does not open and the stored values
        // stay as they were.
        V8RequestUtil.getAppToken(schoolcode, idNumber, new V8RequestUtil.ResultCallBack() {
            @Override
            public void onFail(String error) {
                Log.d(TAG, "genAppToken2: onFail=" + error);
            }

            // Stores the new token as both token and lastToken, then opens the card with the
            // lastToken field read in openCardInternal before this fetch, so the card receives the
            // new token and the previously stored lastToken.
            @Override
            public void onSuccess(String newToken, String effectdate) {
                //保存token信息
                prefs.edit().putString("token", newToken).apply();
                prefs.edit().putString("effectdate", effectdate).apply();
                Log.d(TAG, "genAppToken2: newToken received");
                Log.d(TAG, "genAppToken2: effectdate=" + effectdate);
                //保存token信息
                prefs.edit().putString("lastToken", newToken).apply();
                //打开虚拟卡
                VirtualCard.open(context, schoolcode, newToken, lastToken);
            }
        });
    }

    /**
     * 刷新AppToken（不打开卡）
     * @param context 上下文
     * @param schoolcode 学校代码
     * @param idNumber 用户标识（idserial）
     * 说明：强制从服务器刷新Token，不会打开虚拟卡界面
     */
    public void refreshAppToken(Context context, String schoolcode, String idNumber) {
        Log.d(TAG, "refreshAppToken");
        // Fetches through the same V8RequestUtil call as the fallback path but never opens the
        // card.
        V8RequestUtil.getAppToken(schoolcode, idNumber, new V8RequestUtil.ResultCallBack() {
            @Override
            public void onFail(String error) {
                // After a failure, the stored day is cleared, so the next checkAndMarkNewDay call
                // returns true again.
                Log.d(TAG, "refreshAppToken: onFail=" + error);
                // 刷新失败，重置每日使用限制
                DailyLimitUtils.resetDailyLimit(context);
            }

            @Override
            public void onSuccess(String newToken, String effectdate) {
                //保存token信息
                String oldToken = prefs.getString("token", "");
                // The old token is read before token is overwritten; reversing the order would
                // copy the new token into lastToken, because apply() updates memory at once.
                prefs.edit().putString("lastToken", oldToken).apply();
                prefs.edit().putString("token", newToken).apply();
                prefs.edit().putString("effectdate", effectdate).apply();
            }
        });
    }

    /**
     * 获取API Token
     * @param context 上下文
     * @return API Token
     * @throws Exception 获取失败时抛出异常
     * 说明：使用clientId和secretId从服务器获取API Token，该Token用于调用虚拟卡接口
     */
    public final String getApiToken(Context context) throws Exception {
        // apiToken is reused only while now is below the stored effectdate, which is the app-token
        // expiry written by the other methods. apiToken lives only in memory, so a new process
        // always requests it again.
        String nowdate = new SimpleDateFormat("yyyyMMddhhmmss").format(new Date());
        String effectdate = prefs.getString("effectdate", "0");
        if (!TextUtils.isEmpty(apiToken) && Long.parseLong(nowdate) < Long.parseLong(effectdate)) {
            return apiToken;
        }
        Log.d(TAG, "getApiToken: start=" + new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss:SSS").format(new Date()));
        JSONObject json = new JSONObject();
        json.put("clientid", context.getString(R.string.clientid));
        json.put("secretid", context.getString(R.string.secretid));
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        String url = String.format(TOKEN_URL_FORMAT, context.getString(R.string.server));
        // Posts the clientid and secretid from the string resources as JSON to the server's token
        // endpoint.
        NetResponse netResponse = HttpUtil.sendPost(url, headers, json.toJSONString());
        int code = netResponse.getCode();
        // Any HTTP status other than 200 throws an exception carrying the status code and message.
        if (code != 200) {
            throw new Exception(String.format("获取token失败(%s)：%s", code, netResponse.getMessage()));
        }
        String result = netResponse.getContent();
        Log.d(TAG, "getApiToken: 获取api Token result received");
        V8SResData resData = JSON.parseObject(result, V8SResData.class);
        // A 200 reply whose body reports failure also throws, with the server's message.
        if(!resData.isSuccess()) {
            throw new Exception(String.format("获取token失败(%s)", resData.getMessage()));
        }
        Log.d(TAG, "getApiToken: 获取api Token成功");
        // Caching the token in the field lets the next call within the validity window skip the
        // request.
        apiToken = JSON.parseObject(resData.getResultData()).getString("token");
        return apiToken;
    }
}
