/*
 * Starts the mPaaS runtime with the Mriver mini-program component and launches mini-programs on
 * it. init must run before openApp. It returns at once when MP reports that it is already
 * initialized, so repeat calls do not set it up twice. The Mriver init callback registers
 * CustomApiBridgeExtension after the component is ready, and only in the main process.
 */
package sdk.init;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.ariver.kernel.common.utils.ProcessUtils;
import com.example.kailu_sdk2.CustomApiBridgeExtension;
import com.mpaas.core.MP;
import com.mpaas.core.MPInitParam;
import com.mpaas.mriver.api.engine.MriverEngine;
import com.mpaas.mriver.api.init.MriverInitParam;
import com.mpaas.mriver.api.integration.Mriver;

public class MriverLauncher {

    /**
     * 初始化
     */
	public static void init(Application application){
		// Guard against a second initialization, which would add the component and its callbacks
		// again.
		if(MP.hasInit()){
			return;
		}
		// The Mriver parameters need their callback before they are passed to MP.init through
		// addComponentInitParam, because mPaaS initializes the component from them.
		MriverInitParam mriverInitParam = MriverInitParam.getDefault();
		//初始化小程序组件
        mriverInitParam.setMriverInitCallback(new MriverInitParam.MriverInitCallback() {
            @Override
            public void onError(Exception e) {
                //小程序组件初始化失败
            }
            @Override
            public void onInit() {
                //在mriver初始化后，如果是主进程，则直接注册bridge
                if (ProcessUtils.isMainProcess()) {
                    MriverEngine.registerBridge(CustomApiBridgeExtension.class);
                }
                Log.i("mpaas","mriver hasInited");
            }
        });

        //初始化mPaaS
        MP.init(application, MPInitParam.obtain()
            .setCallback(new MPInitParam.MPCallback() {
                @Override
                public void onInit() {
                    Log.i("mpaas","mpaas hasInited");
                }
            })
            .addComponentInitParam(mriverInitParam));
	}
	
	
	/** 拉起小程序 */
	public static void openApp(Activity context, String appId,String query,String page){
		// Clears the static callback that a previous launch may have left set, before a new app
		// starts.
		CustomApiBridgeExtension.mCallback=null;
		//调用mriver sdk方法拉起小程序
        Bundle bundle = new Bundle();
        // "page" is added only when it is non-empty, while "query" is always put, even when it is
        // null or empty.
        if(!TextUtils.isEmpty(page)){
        	bundle.putString("page", page);
        }
        bundle.putString("query", query);  
        Mriver.startApp(context, appId, bundle);
    }
	
	
}
