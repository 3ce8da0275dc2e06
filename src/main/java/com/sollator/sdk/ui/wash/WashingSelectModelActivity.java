/*
 * Shows the washing modes available for one device, lets the user pick one, and routes the
 * purchase on from there. Device info comes from the launching intent and user info from the
 * "adminInfo" preferences; together they build the mode request whose list fills the grid. Tapping
 * a grid item only marks the selection, and the start button then compares the combined balance
 * with the mode price to open either a confirm dialog or a top-up dialog. An incoming ZxlToKlEvent
 * carrying an order id opens the network or Bluetooth washing screen, while a "recharge_success"
 * message reloads the user's balance from the server.
 */
package com.sollator.sdk.ui.wash;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ScrollView;
import android.widget.Toast;

import app.sdk.SdkGlobals;

import helper.AccountHelper;

import com.google.gson.Gson;
import com.sollator.sdk.R;
import com.sollator.sdk.base.BaseActivity;
import com.sollator.sdk.databean.DeviceInfo;
import com.sollator.sdk.databean.KlToZxlEvent;
import com.sollator.sdk.databean.KlToZxlTradeEvent;
import com.sollator.sdk.databean.UserInfo;
import com.sollator.sdk.databean.WashingModelInfo;
import com.sollator.sdk.databean.ZxlToKlEvent;
import com.sollator.sdk.response.PublicGetData;
import com.sollator.sdk.response.WashingModelResult;
import com.sollator.sdk.utils.GlobalTools;
import com.sollator.sdk.utils.LogUtils;
import com.sollator.sdk.utils.StatusBarUtil2;
import com.sollator.sdk.widget.Effectstype;
import com.sollator.sdk.widget.MyGridView2;

import dialog.ConfirmDialogBuilder;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import adapter.WashingModelAdapter;

/**
 * 洗衣模式选择
 */
public class WashingSelectModelActivity extends BaseActivity implements
		View.OnClickListener {
	public UserInfo userInfo4;// 用户信息

	public DeviceInfo deviceInfo;// 设备信息
	/**
	 * Filled only by a successful mode request; onClick indexes it with the adapter's selected
	 * position, so it must stay in step with the list handed to the adapter.
	 */
	public List<WashingModelInfo> models;// 模式列表
	public ScrollView scrollView; // 滚动View
	public MyGridView2 modelGrid;// 模式列表
	public WashingModelAdapter modelAdapter;// 模式列表适配器

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// initData runs before initView because initView ends by calling loadWashingModels, which
		// needs userInfo4, deviceInfo and modelAdapter already set.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_washing_select_model);
		StatusBarUtil2.setStatusColor(this, false, true, R.color.white);
		EventBus.getDefault().v(this);
		this.initData();
		this.initView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().A(this);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		adminPrefs = this.getSharedPreferences("adminInfo", Context.MODE_PRIVATE);
		userInfo4 = AccountHelper.readUserInfo(adminPrefs);
		// A missing extra leaves deviceInfo null, which loadWashingModels checks.
		deviceInfo = (DeviceInfo) getIntent().getSerializableExtra(
				"KEY_DEVICE_INFO");
		// The adapter is created empty here and gets its data and grid binding only after the mode
		// request succeeds.
		modelAdapter = new WashingModelAdapter(this);
	}

	private void initView() {
		scrollView = findViewById(R.id.washing_select_model_scrollview);
		modelGrid = findViewById(R.id.washing_select_model_gridview);
		findViewById(R.id.washing_select_model_back).setOnClickListener(this);
		findViewById(R.id.washing_bill_back_btn).setOnClickListener(this);

		modelGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {	
				// Only the adapter's selected index changes; notifyDataSetChanged redraws the grid
				// so the new choice shows, and nothing is bought until the start button is
				// pressed.
				modelAdapter.setSelectedPosition(position);
				modelAdapter.notifyDataSetChanged();
			}
		});
		loadWashingModels();
	}

	/**
	 * 模式列表
	 */
	public final void loadWashingModels() {
		if (deviceInfo == null) {
			showToast("\u8bbe\u5907\u4fe1\u606f:NULL");
			return;
		}

		// The loading dialog is dismissed in both the success and failure callbacks, so every
		// finished request closes it.
		secondaryDialog = GlobalTools.getInstance().showDailog(
				WashingSelectModelActivity.this, "\u52a0\u8f7d..");
		HttpUrl.Builder builderUrlBase = HttpUrl.parse(
				AccountHelper.baseUrl + "order/mode").newBuilder();
		builderUrlBase.addQueryParameter("projectId",
				String.valueOf(userInfo4.projectId));
		builderUrlBase.addQueryParameter("smallTypeId",
				String.valueOf(deviceInfo.DevTypeID));
		builderUrlBase.addQueryParameter("telPhone",
				String.valueOf(userInfo4.telPhone));
		builderUrlBase.addQueryParameter("loginCode", userInfo4.loginCode);
		builderUrlBase.addQueryParameter("phoneSystem", "android");
		builderUrlBase.addQueryParameter("version", SdkGlobals.version);
		Request request = new Request.Builder().url(builderUrlBase.build())
				.get().build();
		httpClient.newCall(request).enqueue(new Callback() {

			@Override
			public void onResponse(Call call, final Response response)
					throws IOException {
				// The body is read on OkHttp's callback thread, before switching threads, and
				// views are touched only inside runOnUiThread.
				final String result = response.body().string();

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (secondaryDialog != null) {
							secondaryDialog.dismiss();
						}

						// A non-200 status or an unparsable (null) result only closes the dialog,
						// with no message and no grid.
						if (response.code() == 200) {
							Gson gson = new Gson();
							WashingModelResult modelResult = gson.fromJson(result,
									WashingModelResult.class);

							if (modelResult != null) {
								// Error code "0" means success; any other code shows the server's
								// message instead.
								if (modelResult.getErrorCode().equals("0")) {
									models = modelResult.getData();
									if (models != null && models.size() > 0) {
										// The scroll view is made visible only when at least one
										// mode came back; an empty or null list shows a toast and
										// leaves the grid unbound.
										scrollView.setVisibility(View.VISIBLE);
										modelAdapter.setData(models);
										modelGrid.setAdapter(modelAdapter);
									} else {
										showToast("\u6d17\u8863\u6a21\u5f0f\u672a\u8bbe\u7f6e!");
									}

								} else {
									showToast(modelResult.getMessage());
								}
							}
						}
					}
				});
			}

			@Override
			public void onFailure(Call call, IOException e) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (secondaryDialog != null) {
							secondaryDialog.dismiss();
						}
						showToast("\u7f51\u7edc\u5f02\u5e38");
					}
				});
			}
		});
	}

	/**
	 * Set when the start button is pressed and read later by both dialogs and by
	 * openWashingActivity, so it holds the mode chosen at the last press.
	 */
	public WashingModelInfo selectedModel;
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.washing_select_model_back) { // 返回
			finish();
		} else if (v.getId() == R.id.washing_bill_back_btn) { // 启动
			// A selected position of -1 means no grid item has been tapped yet, so the button does
			// nothing.
			if (modelAdapter.getSelectedPosition() == -1) {
				return;
			}
			WashingModelInfo model = models.get(modelAdapter
					.getSelectedPosition());
			selectedModel = model;
			// The paid and given balances are summed and compared with the mode price in the same
			// raw units, e.g. 1500 + 1000 = 2500 against a price of 2500 is enough and opens the
			// confirm dialog.
			if (userInfo4.accountMoney + userInfo4.accountGivenMoney >= model.getMoney()) {// 余额足够
				showPaymentDialog();
			} else {
				showRechargeDialog();
			}
		} 
	}
	public ZxlToKlEvent orderEvent;
	/**
	 * Delivered on the main thread by EventBus's ThreadMode.MAIN, so it can open activities and
	 * dialogs directly.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onZxlToKlEvent(ZxlToKlEvent orderEvent){
		LogUtils.d(orderEvent == null ? "" : orderEvent.toString());

		if (orderEvent != null) {		
			// Kept so openWashingActivity can read the order id as the trade number.
			this.orderEvent = orderEvent;
			
			// A non-empty order id continues to the washing screen; an empty one offers a retry
			// instead.
			if (!TextUtils.isEmpty(orderEvent.getOrderId())) {
				openWashingActivity();
			} else {
				showOrderErrorDialog();
			}
		}
	}
	
	private void showOrderErrorDialog() {
		// When alertDialog has not been set, no dialog is shown and the empty order id is ignored.
		if (alertDialog == null) return;
		
		alertDialog.withTitle(getString(R.string.tips))
				.withMessage("\u8ba2\u5355\u53f7\u4e3a\u7a7a\uff0c\u8bf7\u91cd\u8bd5").withEffect(Effectstype.Fadein)
				.withCancelable(false)
				.withFirstButtonText(getString(R.string.cancel))
				.withFirstButtonClick(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						alertDialog.dismiss();
					}
				}).withSecondButtonText("\u91cd\u8bd5")
				.withSecondButtonClick(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						alertDialog.dismiss();
						// Retry sends the same KlToZxlTradeEvent(2) as the confirm dialog's start
						// button.
						KlToZxlTradeEvent zxlEvent = new KlToZxlTradeEvent(2);
						EventBus.getDefault().t(zxlEvent);
					}
				}).show();
	}
	
	private void openWashingActivity() {
		Bundle bundle = new Bundle();
		bundle.putSerializable("model_chose", selectedModel);
		// An empty trade number is passed when no order event has arrived.
		bundle.putString("TRADE_NO", orderEvent == null ? "" : orderEvent.getOrderId());

		Intent intent = new Intent();
		// Status 4 or 7, or status 5 while online, picks the network screen and passes the device
		// info along; every other case, e.g. status 5 offline, picks the Bluetooth screen without
		// device info.
		if (deviceInfo.devTypeStatus == 4 || deviceInfo.devTypeStatus == 7 || (deviceInfo.devTypeStatus == 5 && deviceInfo.isOnline == 1)) {				
			bundle.putSerializable("KEY_DEVICE_INFO", deviceInfo);
			intent.setClass(appContext, WashingNetActivity.class);
		} else {
			intent.setClass(appContext, WashingBtActivity.class);
		}
		intent.putExtras(bundle);
		startActivity(intent);
		// finish removes this screen, so going back from the washing screen skips the mode list.
		finish();
	}
	
	/**
	 * 余额不足充值对话框
	 */
	private void showRechargeDialog() {
		DecimalFormat decimalFormat = new DecimalFormat("0.00");
		// Prices are divided by 1000 for display, e.g. 2500 gives "2.50" through the "0.00"
		// pattern.
		String giageYuan = decimalFormat.format((float) selectedModel
				.getMoney() / 1000.0);
		String yueYuan = decimalFormat.format((float) (userInfo4.accountMoney + userInfo4.accountGivenMoney) / 1000.0);

		ConfirmDialogBuilder dialogBuilderRechargeType = new ConfirmDialogBuilder(this).create();
		dialogBuilderRechargeType.setTitle("\u786e\u5b9a")
				
				.setMessage(String.format("\u6d88\u8d39\u91d1\u989d:\uffe5%s\u5143\n\u8d26\u6237\u4f59\u989d:\uffe5%s\u5143", giageYuan, yueYuan))
				.setSubMessage("\u5f53\u524d\u4f59\u989d\u4e0d\u8db3\uff0c\u8bf7\u5145\u503c\uff01")
				.setPositiveButton("\u7acb\u5373\u5145\u503c", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Confirming a top-up only sends this event; the balance is reloaded later
						// when a "recharge_success" message arrives.
						KlToZxlEvent zxlEvent = new KlToZxlEvent(0, 2);
						EventBus.getDefault().q(zxlEvent);
					}
				}).setNegativeButton("\u53d6\u6d88", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
		
		dialogBuilderRechargeType.show();
	}
	
	/**
	 * 启动确认对话框
	 */
	private void showPaymentDialog() {
		DecimalFormat decimalFormat = new DecimalFormat("0.00");
		String giageYuan = decimalFormat.format((float) selectedModel
				.getMoney() / 1000.0);
		
		// parseInt throws NumberFormatException if the times string is not an integer.
		int timesZi = Integer.parseInt(selectedModel.getTimes());
		// Integer division truncates, e.g. "2700" gives 45 and "90" gives 1.
		int timesMin = timesZi / 60;

		ConfirmDialogBuilder dialogBuilderTimes = new ConfirmDialogBuilder(
				WashingSelectModelActivity.this).create();
		dialogBuilderTimes
				.setTitle("\u786e\u5b9a")
				.setMessage(
						String.format(Locale.getDefault(), "%s%s\u5143/%d\u5206\u949f",
								selectedModel.getTypeName(), giageYuan, timesMin))
				.setPositiveButton("\u7acb\u5373\u542f\u52a8", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						KlToZxlTradeEvent zxlEvent = new KlToZxlTradeEvent(2);
						EventBus.getDefault().t(zxlEvent);
					}
				}).setNegativeButton("\u53d6\u6d88", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
		dialogBuilderTimes.show();
	}
	
	/**
	 * 刷新用户信息
	 */
	private void refreshUserInfo() {
		// Without a login no request is made and the cached user info stays as it is.
		if (AccountHelper.isLoggedIn(appContext)) {			
			HttpUrl.Builder builderUrlBase = HttpUrl.parse(
					AccountHelper.baseUrl + "user/info").newBuilder();
			builderUrlBase.addQueryParameter("projectId",
					String.valueOf(userInfo4.projectId));
			builderUrlBase.addQueryParameter("telPhone",
					String.valueOf(userInfo4.telPhone));
			builderUrlBase.addQueryParameter("loginCode", userInfo4.loginCode);
			builderUrlBase.addQueryParameter("phoneSystem", "android");
			builderUrlBase.addQueryParameter("version", SdkGlobals.version);
			Request request = new Request.Builder().url(builderUrlBase.build()).get().build();
			httpClient.newCall(request).enqueue(new Callback() {
				@Override
				public void onResponse(Call call, Response response) throws IOException {
					// 请求成功
					final String result = response.body().string();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (GlobalTools.isJson(result)) {
								try {
									Gson gson = new Gson();
									PublicGetData publicGetData = gson.fromJson(result, PublicGetData.class);

									if (publicGetData.errorCode.equals("0")) {
										// The data field is parsed a second time, from
										// PublicGetData, into a UserInfo.
										UserInfo userInfoNew = gson.fromJson(publicGetData.data, UserInfo.class);
										if (userInfoNew != null) {											
											// The loginCode from the old user info is copied onto
											// the new object before saving, so the saved login
											// code stays the same.
											userInfoNew.loginCode = userInfo4.loginCode;
											final SharedPreferences.Editor configEditor = adminPrefs.edit();
											// 电话
											configEditor.putString("user_phone_num", "" + userInfoNew.telPhone);
											// 用户信息
											configEditor.putString("user_info", new Gson().toJson(userInfoNew));
											// 身份
											configEditor.putInt("is_user", userInfoNew.GroupID);

											// apply updates the in-memory preferences at once, so
											// the readUserInfo call right after it already sees
											// the new values.
											configEditor.apply();
											userInfo4 = AccountHelper.readUserInfo(adminPrefs);		
											
											// userInfo4 is reloaded first, so the balance check in
											// onClick uses the refreshed amounts.
											EventBus.getDefault().t("money_change");
										}
									}
								} catch (Exception e) {
									// Any exception while parsing or saving, such as a JSON syntax
									// error, is turned into a short toast.
									Toast.makeText(appContext, R.string.json_error, Toast.LENGTH_SHORT).show();
								}
							}
						}
					});
				}
				
				@Override
				public void onFailure(Call call, IOException e) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showToast("\u7f51\u7edc\u5f02\u5e38");
						}
					});
				}
			});
		}
	}
	
	/**
	 * Without a thread mode EventBus uses its default POSTING mode, which is why refreshUserInfo
	 * sends its network work to the background and its views to runOnUiThread.
	 */
	@Subscribe
	public void msgEvent(String msg) {
		LogUtils.d(msg == null ? "" : msg);

		if (msg == null) {
			return;
		}

		// Every message other than "recharge_success" is ignored.
		if (msg.equals("recharge_success")) {// 充值成功
			refreshUserInfo();
		} 
	}
}
