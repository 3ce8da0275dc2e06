/*
 * Base activity that sets up per-screen state in onCreate and releases it in onDestroy. On create
 * it loads stored user info, builds one NiftyDialog, registers a connectivity receiver, adds
 * itself to the finish manager and fetches an OkHttp client from the sdk helper. On destroy it
 * dismisses the dialogs, unregisters the receiver and removes itself from the manager. The
 * bluetooth, no-network and permission prompts all reconfigure and show that same alertDialog. The
 * loading and progress dialogs are created on their first show and reshown afterwards.
 */
package com.sollator.sdk.base;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import helper.AccountHelper;

import ui.dialog.LoadingDialog;
import ui.dialog.NiftyDialog;
import ui.dialog.SpinnerDialog;

import com.sollator.sdk.R;
import com.sollator.sdk.databean.UserInfo;
import com.sollator.sdk.utils.AppUtils;
import com.sollator.sdk.utils.FinishActivityManager;
import com.sollator.sdk.utils.GlobalTools;
import com.sollator.sdk.widget.Effectstype;

import okhttp3.OkHttpClient;

public class BaseActivity extends AppCompatActivity {

    /**
     * Set to this activity in onCreate; toasts, the app-name lookup and the OkHttp helper use it.
     */
    public Context appContext;
    public SpinnerDialog loadingDialog; // 耗时操作的时候调用的提示框
    public SpinnerDialog secondaryDialog;
    public LoadingDialog progressDialog; // 耗时操作的时候调用的提示框
    public OkHttpClient httpClient;
    public FinishActivityManager finishManager;// 添加到list,结束所有Activity
    public NiftyDialog alertDialog;
    public UserInfo userInfo;
    /**
     * Sent with the app-details settings intent in showPermissionDialog, so onActivityResult can
     * recognise the return from that page.
     */
    public static final int REQUEST_CODE_SETTINGS = 1004;
    public static final String NET_CHANGE_ACTION = "net_change";
    public static final String NET_TYPE_KEY = "net_type";
    /**
     * Filled by loadUserInfo from the "adminInfo" preferences opened in private mode (mode 0).
     */
    public SharedPreferences adminPrefs;

    /**
     * Handles the CONNECTIVITY_ACTION broadcasts registered in onCreate. It shows the no-network
     * dialog when there is no active network, or when the active one reports itself unavailable.
     * Otherwise it does nothing, so regaining a connection does not close the dialog.
     */
    public final BroadcastReceiver mNetworkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager connMgr = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connMgr.getActiveNetworkInfo();
            if (info != null) {
                if (!info.isAvailable()) {
                    BaseActivity.handleNoNetwork(BaseActivity.this);
                }
            } else {
                BaseActivity.handleNoNetwork(BaseActivity.this);
            }
        }
    };

    /**
     * Static entry used by the receiver; it only forwards to the given activity's
     * showNoNetworkDialog.
     */
    public static void handleNoNetwork(BaseActivity activity){
        activity.showNoNetworkDialog();
    }

    /**
     * Does nothing when the loading dialog was never created or is already hidden, so it may be
     * called repeatedly.
     */
    public void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Re-reads preferences and user info on every call; onCreate calls it early, so userInfo is
     * available to subclasses after super.onCreate.
     */
    public void loadUserInfo(){
        adminPrefs = getSharedPreferences("adminInfo", 0);
        userInfo = AccountHelper.readUserInfo(adminPrefs);
    }

    /**
     * Opens the system Bluetooth settings in a new task; if no activity can handle the intent the
     * exception is only printed and the call returns normally.
     */
    public void openBluetoothSettings() {
        Intent i = new Intent();
        i.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(i);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The first call gets the dialog from GlobalTools.showDailog with the text "加载" and keeps it.
     * Later calls only reshow that same instance when it is hidden.
     */
    public void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = GlobalTools.getInstance().showDailog(BaseActivity.this,"加载");
        } else if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // appContext must be set before the OkHttp helper is fetched with it. alertDialog must
        // exist before the receiver is registered, because the receiver's callback uses it.
        appContext = this;
        loadUserInfo();
        alertDialog = NiftyDialog.create(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mNetworkReceiver, filter);
        finishManager = FinishActivityManager.getManager();
        // Pairs with removeActivity in onDestroy, so the manager's list holds only live
        // activities.
        finishManager.addActivity(this);
        httpClient = com.sollator.sdk.utils.OkHttpClient.getInstance(appContext).getHttpClient();
    }

    @Override
    public void onDestroy() {
        // All cleanup runs in one try block, so if an earlier step throws, the later steps are
        // skipped, including unregistering and removal from the manager. super.onDestroy runs
        // either way.
        try {
            if (this.alertDialog != null) {
                if (this.alertDialog != null && alertDialog.isShowing()) {
                    this.alertDialog.dismiss();
                }
            }
            dismissLoadingDialog();
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Matches the registerReceiver in onCreate; unregistering a receiver that was never
            // registered throws IllegalArgumentException, which the catch below absorbs.
            unregisterReceiver(mNetworkReceiver);
            finishManager.removeActivity(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }


    /**
     * The dialog cannot be cancelled. The first button opens Bluetooth settings and closes the
     * dialog; the second only closes it.
     */
    public void showBluetoothDisconnectDialog(){
        alertDialog.withTitle(getString(R.string.tips))
                .withMessage(getString(R.string.tips_bluetooth_disconnect))
                .withEffect(Effectstype.Fadein)
                .withCancelable(false)
                .withFirstButtonText(getString(R.string.settings))
                .withFirstButtonClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openBluetoothSettings();
                        alertDialog.dismiss();
                    }
                })
                .withSecondButtonText(getString(R.string.ok))
                .withSecondButtonClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Final, so subclasses cannot replace it. A showing alert is dismissed first, then the shared
     * instance is rebuilt, so repeated broadcasts replace the dialog rather than stack copies of
     * it.
     */
    public final void showNoNetworkDialog(){
        if (this.alertDialog != null) {
            if (this.alertDialog != null && alertDialog.isShowing()) {
                this.alertDialog.dismiss();
            }
        }
        alertDialog.withTitle(getString(R.string.tips))
                .withMessage(getString(R.string.no_network))
                .withEffect(Effectstype.Fadein)
                .withCancelable(false)
                .withSecondButtonText(getString(R.string.i_known))
                .withSecondButtonClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * The message asks the user to grant permissionName under Settings, apps, this app's name,
     * permissions. Cancel closes the dialog and finishes the activity. Settings opens this app's
     * details page and returns with REQUEST_CODE_SETTINGS.
     */
    public void showPermissionDialog(String permissionName){
        alertDialog.withTitle(getString(R.string.tips))
                .withMessage("请前往设置->应用->"+AppUtils.getAppName(appContext)+
                        "->权限中打开"+permissionName+"，否则功能无法正常运行")
                .withEffect(Effectstype.Fadein)
                .withCancelable(false)
                .withFirstButtonText(getString(R.string.cancel))
                .withFirstButtonClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                        finish();
                    }
                })
                .withSecondButtonText(getString(R.string.settings))
                .withSecondButtonClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // The "package" scheme with this package name points the details page at
                        // this app rather than at a list of apps.
                        intent.setData(Uri.fromParts("package", getPackageName(), null));
                        startActivityForResult(intent, REQUEST_CODE_SETTINGS);
                    }
                })
                .show();
    }


    // Toast
    public void showToast(String msg) {
        Toast toast = Toast.makeText(appContext, msg, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Alias for showToast; the toast uses appContext and the short duration.
     */
    public void showMessage(String msg){
        showToast(msg);
    }

    /**
     * The message is set only when the dialog is first created; a later call with different text
     * reshows the old message. The context argument is likewise used only on the first call.
     */
    public void showProgressDialog(Context context, String message){
        if (progressDialog == null) {
            progressDialog = LoadingDialog.show(context);
            progressDialog.setMessage(message);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        } else if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }
}
