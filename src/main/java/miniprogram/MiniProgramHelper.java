/*
 * One IWXAPI is shared by all requests and is created either by init or lazily from the App
 * instance. pay registers the order's app id before sending. Mini-program and profile jumps go
 * through send, which only shows a toast when WeChat cannot take the request.
 */
package miniprogram;

import android.app.Activity;
import android.app.Application;
import android.widget.Toast;

import com.jaltetia.zhixiaole.App;
import com.jaltetia.zhixiaole.wxapi.bean.WeiXin;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.JumpToBizProfile;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

/**
 * WeChat for the umeng and pay channels: WeChat Pay, mini programs and official-account profiles. The pay result
 * comes back through WXPayEntryActivity; when WeChat is missing it is posted here at once, unpaid.
 */
public class MiniProgramHelper {

    /**
     * Set by init. pay and send read it directly after calling getInstance, so it is non-null at
     * those reads.
     */
    private static IWXAPI api;

    public static void init(Application application) {
        // No app id is passed here; pay registers one for each order.
        api = WXAPIFactory.createWXAPI(application, null);
    }

    public static IWXAPI getInstance() {
        if (api == null) {
            init(App.getInstance());
        }
        return api;
    }

    public static void pay(Activity activity, String extData, String appId, String nonceStr, String packageValue,
                           String sign, String partnerId, String prepayId, String timeStamp) {
        getInstance().registerApp(appId);
        PayReq req = new PayReq();
        req.appId = appId;
        req.partnerId = partnerId;
        req.prepayId = prepayId;
        req.nonceStr = nonceStr;
        req.timeStamp = timeStamp;
        req.packageValue = packageValue;
        req.sign = sign;
        req.extData = extData;
        // The || short-circuits, so sendReq is skipped when WeChat is missing. In that case, or
        // when sendReq refuses, no result comes back through WXPayEntryActivity. A WeiXin event
        // carrying ERR_UNSUPPORT and the same extData is posted instead, so the waiting pay flow
        // can finish unpaid.
        if (!api.isWXAppInstalled() || !api.sendReq(req)) {
            Toast.makeText(activity, "请先安装微信", Toast.LENGTH_SHORT).show();
            EventBus.getDefault().q(new WeiXin(3, BaseResp.ErrCode.ERR_UNSUPPORT, "未安装微信", extData));
        }
    }

    public static void launchMiniProgram(Activity activity, String miniProgramId, String path, Integer miniprogramType) {
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = miniProgramId;
        req.path = path;
        // A null type leaves the request's default mini-program type in place.
        if (miniprogramType != null) {
            req.miniprogramType = miniprogramType;
        }
        send(activity, req);
    }

    public static void jumpToBizProfile(Activity activity, String bizProfileId) {
        JumpToBizProfile.Req req = new JumpToBizProfile.Req();
        req.toUserName = bizProfileId;
        send(activity, req);
    }

    private static void send(Activity activity, com.tencent.mm.opensdk.modelbase.BaseReq req) {
        if (!getInstance().isWXAppInstalled() || !api.sendReq(req)) {
            Toast.makeText(activity, "请先安装微信", Toast.LENGTH_SHORT).show();
        }
    }
}
