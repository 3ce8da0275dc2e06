/*
 * Connects a payment-and-ads page library to the Flutter side through static state that every
 * method shares. attach must run first, because callPay, startDevice and the recharge path use the
 * stored mainActivity and methodChannel. Calls go out in pairs with their replies. callPay stores
 * a callback and sends a trade event, and sendTradeNo later passes the reply to that callback.
 * readAds stores a callback and sends an ads event, and sendAds later builds a PageAds for it.
 * startDevice maps a numeric device type to a ZKPageType and shows the page, and callPay maps
 * these page types back to the same numbers.
 */
package app.alvetix;

import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;

import bridge.SharedPrefs;

import com.mivitro.zkpage.ZKAdsPos;
import com.mivitro.zkpage.ZKPageManager;
import com.mivitro.zkpage.ZKPageType;
import com.mivitro.zkpage.ZKPayType;
import com.mivitro.zkpage.PageAds;
import com.jaltetia.zhixiaole.App;
import com.jaltetia.zhixiaole.Main2Activity;
import com.jaltetia.zhixiaole.MainActivity;

import io.flutter.methodchannels.AlvetixMethodChannel;

import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.json.JSONObject;

public class AlvetixUtil {
    /**
     * Created once on the first attach call and then only returned, never replaced.
     */
    public static AlvetixUtil instance;
    public static MainActivity mainActivity;
    public static AlvetixMethodChannel methodChannel;
    /**
     * Set only by callPay when the balance is enough, and read by sendTradeNo. It stays stored
     * after it is invoked.
     */
    public static Function1<? super String, Unit> payCallback;

    /**
     * Set by every readAds call, so sendAds only ever reaches the callback from the most recent
     * request.
     */
    public static Function1<? super PageAds, Unit>  ads;
    
    /**
     * Each call replaces the activity and channel for every later static call, but the same
     * instance is returned each time.
     */
    public static AlvetixUtil attach(MainActivity mMainActivity,AlvetixMethodChannel mMethodChannel){
        if(instance==null){
            instance=new AlvetixUtil();
        }
        mainActivity=mMainActivity;
        methodChannel=mMethodChannel;
        return  instance;

    }

    public static void callPay(boolean isPayEnough, @NonNull ZKPageType type, @NonNull ZKPayType payType, @NonNull Function1<? super String, Unit> result){
        Log.d("AlvetixUtil","onZKPageCallPay:isPayEnough:"+isPayEnough);
        Map<String, Object> invokeMap = new HashMap<>();
        int deviceType = 0;
        // Gives the same numbers that startDevice accepts. For example, 吹风 sends deviceType 7, and
        // type 7 in startDevice opens the 吹风 page. A page type with no case here keeps the initial
        // 0.
        switch(type){
            case 洗澡:
                deviceType=0;
                break;
            case 洗衣:
                deviceType=2;
                break;
            case 饮水:
                deviceType=3;
                break;
            case 吹风:
                deviceType=7;
                break;
            case 干衣机:
                deviceType=10;
                break;
            
        }
        invokeMap.put("deviceType",deviceType);
        invokeMap.put("provider_code", "2023");
        Log.d("AlvetixUtil","invokeMethod_ZKTradeEvent");

        // On this path no trade event is sent and payCallback is left unchanged, so result is not
        // invoked by this call.
        if(!isPayEnough){  //消费者余额不足
            if(payType==ZKPayType.钱包){
                // 钱包余额不足,跳转钱包页面
                    JSONObject json  = new JSONObject(invokeMap);
                    // The JSON holds only deviceType and provider_code. It is written to shared
                    // prefs before Main2Activity starts with the page name.
                    SharedPrefs.getInstance().putString("flutter.flutter_convert_json_key", json.toString());
                    Main2Activity.start(mainActivity, "KailuRechargePage");
            }else if(payType==ZKPayType.一卡通){
                //一卡通钱包余额不足,弹出提示充值
                Toast.makeText(mainActivity, "请确保已绑定一卡通账号或者一卡通余额充足，余额不足时请及时充值", Toast.LENGTH_SHORT).show();

            }

        }else{
            // The callback is stored before the event goes out, so a sendTradeNo reply finds it.
            // It is still stored when methodChannel is null and no event is sent.
            payCallback=result;
            if(methodChannel!=null){
                Log.d("AlvetixUtil","invokeMethod_ZKTradeEvent");
                methodChannel.invokeMethod_ZKTradeEvent(invokeMap);
            }
        }
    }

    public static void readAds(@NonNull ZKAdsPos alveTixPageAdsPos, @NonNull Function1<? super PageAds, Unit> callback){


        ads=callback;
        Log.d("AlvetixUtil","onZKPageReadAds");
        HashMap<String, Object> stringObjectHashMap = new HashMap<>();

        int position=0;
        // Maps positions 1 to 10, and sendAds maps them back; for example, 吹风中底部 becomes 7 here
        // and 7 becomes 吹风中底部 there. Unmatched values send position 0.
        switch (alveTixPageAdsPos) {
            case 洗澡中底部:
                position = 3;
                break;
            case 洗澡完成底部:
                position = 4;
                break;
            case 洗衣中底部:
                position = 1;
                break;
            case 洗衣完成底部:
                position = 2;
                break;
            case 饮水中底部:
                position = 5;
                break;
            case 饮水完成底部:
                position = 6;
                break;
            case 吹风中底部:
                position = 7;
                break;
            case 吹风完成底部:
                position = 8;
                break;
            case 干衣机中底部:
                position = 9;
                break;
            case 干衣机完成底部:
                position = 10;
                break;
                
        }

        stringObjectHashMap.put("position", position);
        if(methodChannel!=null){
                Log.d("AlvetixUtil","invokeMethod_ZKAdsEvent");
                methodChannel.invokeMethod_ZKAdsEvent(stringObjectHashMap);
        }
        
    }

    /**
     * Only types 0, 2, 3, 7 and 10 open a page. Any other value returns without doing anything.
     */
    public static void startDevice(String name,String mac,float price,int type){
        switch(type){
            case 0:
                //洗澡
               Log.d("AlvetixUtil","洗澡");
               ZKPageManager.showPage(mainActivity, name, mac, price, ZKPageType.洗澡);
                break;
            case 2:
                //洗衣机
                Log.d("AlvetixUtil","洗衣机");
                ZKPageManager.showPage(mainActivity, name, mac, price, ZKPageType.洗衣);
                break;
            case 3:
                //饮水
                Log.d("AlvetixUtil","喝水");
                ZKPageManager.showPage(mainActivity, name, mac, price, ZKPageType.饮水);
                break;
            case 7:
                //吹风
                Log.d("AlvetixUtil","电吹风");
                ZKPageManager.showPage(mainActivity, name, mac, price, ZKPageType.吹风);
                break;
            case 10:
                //干衣机
                Log.d("AlvetixUtil","烘干机");
                ZKPageManager.showPage(mainActivity, name, mac, price, ZKPageType.干衣机);
                break;
                
        }

    }

    /**
     * Data is ignored unless a readAds callback is stored. A position outside 1 to 10 leaves pos
     * null, and that null is passed to PageAds.create.
     */
    public static void sendAds(Map data){
            Log.d("AlvetixUtil","sendAlveTixAds:"+data.toString());
            if(ads!=null){
                // Requires an Integer under "position". A missing key makes the unboxing throw
                // NullPointerException, and another type throws ClassCastException.
                int position=(int)data.get("position");
                ZKAdsPos pos=null;
                switch(position){
                    case 3:
                        pos=ZKAdsPos.洗澡中底部;
                        break;
                    case 4:
                        pos=ZKAdsPos.洗澡完成底部;
                        break;
                    case 1:
                        pos=ZKAdsPos.洗衣中底部;
                        break;
                    case 2:
                        pos=ZKAdsPos.洗衣完成底部;
                        break;
                    case 5:
                        pos=ZKAdsPos.饮水中底部;
                        break;
                    case 6:
                        pos=ZKAdsPos.饮水完成底部;
                        break;
                    case 7:
                        pos=ZKAdsPos.吹风中底部;
                        break;
                    case 8:
                        pos=ZKAdsPos.吹风完成底部;
                        break;
                    case 9:
                        pos=ZKAdsPos.干衣机中底部;
                        break;
                    case 10:
                        pos=ZKAdsPos.干衣机完成底部;
                        break;
                        
                }
                // The whole incoming map is passed along with the image URL, and "img_url" must be
                // a String or absent.
                PageAds page = PageAds.create((String)data.get("img_url"), data, pos);

                if(ads!=null){
                    Log.d("AlvetixUtil","zkPageReadAds.invoke");
                    ads.invoke(page);
                }

            }

    }

    public static void sendTradeNo(String tradeNo){
        Log.d("AlvetixUtil","sendAlveTixTradeNo:"+tradeNo);
        if(payCallback!=null){
            Log.d("AlvetixUtil","zkPageCallPay.invoke");

            // The callback is not cleared, so every later trade number also reaches the last
            // callback stored by callPay.
            payCallback.invoke(tradeNo);
        }
    }

    public static  void launchPage(String applicationID) throws ClassNotFoundException, MalformedURLException {
        // enableDebug(false) is called before init, and this order is kept.
        ZKPageManager.enableDebug(false);
        ZKPageManager.init(App.getContext(), applicationID);
    }
}
