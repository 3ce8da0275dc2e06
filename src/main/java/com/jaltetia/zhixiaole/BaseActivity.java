/*
 * Base Flutter host activity that wires native method channels to a Flutter engine and forwards
 * share results and teardown to UmengShareHelper. configureFlutterEngine registers the generated
 * plugins and the pay channel for every subclass. The other six channels are created only when a
 * subclass calls registerMethodChannels, so those fields stay null otherwise. handleFlutterJump
 * copies a query parameter from the launching intent into SharedPrefs, and MainActivity calls it
 * from its own lifecycle methods.
 */
package com.jaltetia.zhixiaole;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import bridge.SharedPrefs;

import com.mivitro.zkpage.ZKPageDelegate;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.methodchannels.CheckNotificationMethodChannel;
import io.flutter.methodchannels.DialMethodChannel;
import io.flutter.methodchannels.KailuMethodChannel;
import io.flutter.methodchannels.PayMethodChannel;
import io.flutter.methodchannels.UmengMethodChannel;
import io.flutter.methodchannels.VirtualCardMethodChannel;
import io.flutter.methodchannels.AlvetixMethodChannel;
import io.flutter.plugins.GeneratedPluginRegistrant;

import umengshare.UmengShareHelper;

public abstract class BaseActivity extends FlutterActivity implements ZKPageDelegate {

    public PayMethodChannel payMethodChannel;
    public AlvetixMethodChannel alvetixMethodChannel;
    public KailuMethodChannel kailuMethodChannel;
    public UmengMethodChannel umengMethodChannel;
    public CheckNotificationMethodChannel checkNotificationMethodChannel;

    public VirtualCardMethodChannel virtualCardMethodChannel;

    public DialMethodChannel dialMethodChannel;

    /**
     * Resolved on the runtime class, so it holds the subclass name, for example
     * com.jaltetia.zhixiaole.MainActivity.
     */
    public String className = this.getClass().getName();

    // Stores the "flutter_jump" query parameter of the launch uri for the Flutter side
    public void handleFlutterJump(){
        // This reads getIntent, so after onNewIntent the caller must call setIntent first or the
        // old uri is read; an intent with no data, or with an empty parameter, leaves the stored
        // value unchanged.
        Uri uri = getIntent().getData();
        if(uri != null){
            String parm = uri.getQueryParameter("flutter_jump");
            if(!TextUtils.isEmpty(parm)){
                Log.d("flutter","flutter_jump parm:"+parm);
                SharedPrefs.getInstance().putString("flutter.flutter_jump", parm);
            }
        }
    }

    /**
     * Returns null until registerMethodChannels has run.
     */
    public UmengMethodChannel getUmengMethodChannel() {
        return umengMethodChannel;
    }

    /**
     * Each channel is built with the given activity and registered on the given engine; calling
     * this again replaces the fields with new channel objects.
     */
    public void registerMethodChannels(@NonNull FlutterEngine flutterEngine, final Activity activity){
        alvetixMethodChannel = new AlvetixMethodChannel(activity);
        alvetixMethodChannel.registrarMethodChannel(flutterEngine);

        kailuMethodChannel = new KailuMethodChannel(activity);
        kailuMethodChannel.registrarMethodChannel(flutterEngine);

        umengMethodChannel = new UmengMethodChannel(activity);
        umengMethodChannel.registrarMethodChannel(flutterEngine);

        checkNotificationMethodChannel = new CheckNotificationMethodChannel(activity);
        checkNotificationMethodChannel.registrarMethodChannel(flutterEngine);

        virtualCardMethodChannel = new VirtualCardMethodChannel(activity);
        virtualCardMethodChannel.registrarMethodChannel(flutterEngine);

        dialMethodChannel=new DialMethodChannel(activity);
        dialMethodChannel.registrarMethodChannel(flutterEngine);
    }

    @Override
    public void configureFlutterEngine(@NonNull FlutterEngine flutterEngine) {
        // FlutterActivity calls this during super.onCreate, so the pay channel exists before any
        // subclass code that follows super.onCreate runs.
        GeneratedPluginRegistrant.registerWith(flutterEngine);
        payMethodChannel = new PayMethodChannel(this);
        payMethodChannel.registrarMethodChannel(flutterEngine);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This is called after super, so Flutter plugins get the result first; UmengShareHelper
        // then receives the same request code, result code and data.
        UmengShareHelper.handleActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // An exception thrown by super.onDestroy is only printed, so UmengShareHelper.release2
        // below still runs.
        try {
            super.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        UmengShareHelper.release2(this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
