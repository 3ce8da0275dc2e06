/*
 * Runs a camera QR scanner, turns a scanned code into a device identifier, looks that device up on
 * the server, and then either opens it or offers to bind the user to the device's project. Startup
 * flows through onCreate, then initData, then initView, which ends in the camera permission check
 * that either shows a tips dialog or configures the scanner. A decoded code goes through
 * onScannerCompletion into queryDevice; its callback picks openDeviceOrFinish, showBindConfirm
 * (which leads to bindProject) or an error dialog. Scan-time fields are written during parsing and
 * read later inside the network callbacks. One dialog object is reused for every prompt.
 */
package com.sollator.sdk.ui.search;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import api.ApiUrls;

import helper.AccountHelper;

import ui.dialog.NiftyDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.sollator.jxing.OnScannerCompletionListener;
import com.sollator.jxing.ScannerOptions;
import com.sollator.jxing.ScannerView;
import com.sollator.sdk.R;
import com.sollator.sdk.base.BaseActivity;
import com.sollator.sdk.databean.DeviceInfo;
import com.sollator.sdk.databean.UserInfo;
import com.sollator.sdk.response.PublicArrayData;
import com.sollator.sdk.response.PublicGetData;
import com.sollator.sdk.utils.AppPreference;
import com.sollator.sdk.utils.AppUtils;
import com.sollator.sdk.utils.PermissionUtils;
import com.sollator.sdk.utils.StatusBarUtil2;
import com.sollator.sdk.widget.Effectstype;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

import app.sdk.SdkGlobals;

public class CaptureActivity extends BaseActivity implements OnScannerCompletionListener {
	/**
	 * Equals 255, which queryDevice accepts as matching any device type, so a caller that passes
	 * no type accepts every device.
	 */
	private static final int DEFAULT_CAPTURE_TYPE = 0xFF;

	/**
	 * Device type the caller asked for; it is compared against Dsbtypeid of the looked-up device.
	 */
	private int captureType;
	private DeviceInfo deviceInfo;
	/**
	 * Set while parsing a scan and copied onto deviceInfo before it is opened, so these hold the
	 * values of the most recent scan.
	 */
	private boolean bleDevice;
	private String macAddress;
	/**
	 * Set to 1 when a URL-form code is scanned and never set back, so it stays 1 for every later
	 * scan in this activity.
	 */
	private int  haierFlag ;

	private RelativeLayout decodeShowLayout;
	/**
	 * Created in initData; each dialog method reconfigures and shows this same instance.
	 */
	private NiftyDialog dialog;
	private ScannerView scannerView;
	private ImageView flashImage;
	private boolean flashOn;
	/**
	 * Checked by the back-key handler and cleared by onResume and resumeScanner.
	 */
	private Result lastResult;
	private void checkCameraPermission(){
		// Preferences must be initialised before the camera-dialog flag below can be read.
		AppPreference.getInstance().init(getApplicationContext());

		int checkPermission = ContextCompat.checkSelfPermission(appContext, Manifest.permission.CAMERA);
		boolean hasCameraPermission = checkPermission == PackageManager.PERMISSION_GRANTED;
		boolean hasCameraDialog = AppPreference.getInstance().getCameraDialog();
		// the tips dialog is shown until the camera permission has once been confirmed through it
		if (hasCameraPermission) {
			if (!hasCameraDialog) {
				showCameraTipsDialog();
			}else{
				configureScanner();
			}
		} else {
			showCameraTipsDialog();
		}
	}

	/**
	 * The dialog cannot be cancelled. Cancel closes the activity, and confirm requests the camera
	 * permission. Both the already-held and newly-granted outcomes save the dialog flag, so later
	 * launches that hold the permission skip straight to configureScanner. Denial shows the
	 * permission dialog instead.
	 */
	private void showCameraTipsDialog() {
		dialog.withTitle(getString(R.string.tips))
				.withMessage(getString(R.string.permission_tips_scan))
				.withEffect(Effectstype.Fadein).withCancelable(false)
				.withFirstButtonText(getString(R.string.cancel))
				.withFirstButtonClick(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						finish();
					}
				})
				.withSecondButtonText(getString(R.string.sure))
				.withSecondButtonClick(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						PermissionUtils.checkAndRequestMorePermissions(appContext, new String[]{Manifest.permission.CAMERA}, new PermissionUtils.PermissionRequestCallBack() {
							@Override
							public void onHasPermission() {
								AppPreference.getInstance().saveCameraDialog();
								configureScanner();
							}

							@Override
							public void onPermissionDenied(List<String> deniedPermission, boolean neverAsk) {
								showPermissionDialog("");
							}

							@Override
							public void onPermissionGranted(List<String> grantedPermission, boolean neverAsk) {
								AppPreference.getInstance().saveCameraDialog();
								configureScanner();
							}
						});
					}
				})
				.show();
	}

	@Override
	public void loadUserInfo() {

	}

	private void initData() {
		adminPrefs = getSharedPreferences("adminInfo", Context.MODE_PRIVATE);
		userInfo = AccountHelper.readUserInfo(adminPrefs);
		// Without the extra, captureType becomes 0xFF, which accepts all device types.
		captureType = getIntent().getIntExtra("capture_type", DEFAULT_CAPTURE_TYPE);
		// This must run before initView, because initView ends in the permission check, which can
		// show this dialog at once.
		dialog = NiftyDialog.create(this);
	}

	private void initView() {
		decodeShowLayout = (RelativeLayout) findViewById(R.id.decode_show_deal);
		flashImage = (ImageView) findViewById(R.id.flash_img);
		scannerView = (ScannerView) findViewById(R.id.capture_preview);
		scannerView.setOnScannerCompletionListener(this);

		findViewById(R.id.capture_back_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		flashImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The torch state is kept only in this field. The selected state of the image
				// mirrors it, so the icon matches the light.
				flashOn = !flashOn;
				flashImage.setSelected(flashOn);
				scannerView.toggleLight(flashOn);
			}
		});

				checkCameraPermission();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		StatusBarUtil2.setStatusColor(this, false, true, R.color.white);
		// initData has to come first: initView uses the dialog and userInfo that it loads.
		initData();
		initView();
	}

	@Override
	public void onResume() {
		scannerView.onResume();
		clearLastResult();
		super.onResume();
	}

	private void clearLastResult() {
		lastResult = null;
	}

	@Override
	public void onPause() {
		scannerView.onPause();
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// If a result is still pending, the back key restarts the preview at once and consumes the
		// event. Otherwise the default handling runs, which ends in onBackPressed and closes the
		// activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Handle Back key for re-scan the same QR code
			if (lastResult != null) {
				resumeScanner(0);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onScannerCompletion(final Result rawResult, ParsedResult parsedResult, Bitmap barcode) {
			// The error dialog's confirm button restarts the preview, so scanning can continue
			// after a null result.
			if (rawResult == null) {
				showErrorDialog(getString(R.string.error_qr));
				return;
			}

			// The decode overlay stays visible until a queryDevice callback hides it, or the catch
			// block below hides it on a parse failure.
			showDecodeView();
			String content = rawResult.getText();

			try {
				// The first element of the split is treated as the code; an empty first element
				// falls through to the error dialog.
				String[] StrArray = AccountHelper.splitCode(content, "");
				boolean isExistence = TextUtils.isEmpty(StrArray[0]);
				if (!isExistence) {
					String code = StrArray[0];
					if (code.equalsIgnoreCase("")) {
						// The MAC is taken from index 2, so fewer than three parts would index out
						// of range.
						if (StrArray.length < 3) {
							showErrorDialog(getString(R.string.error_qr));
							return;
						}

						String airMac;
						airMac = StrArray[2];
						this.macAddress = airMac;

						StringBuilder mac = new StringBuilder(airMac);
						// BLE detection uses the MAC as scanned, before any prefix change below.
						this.bleDevice = AppUtils.isBle(mac.toString());

						String prefix = mac.substring(0, 2);
						if (prefix.equals("")) {
							mac.replace(0, 2, "00");
						}

						// A MAC without colons is formatted twice. macAddress, formatted from the
						// scanned value, becomes deviceInfo.realMac. The query instead uses the
						// formatted copy with the possibly replaced prefix.
						if ((!mac.toString().contains(":")) ) {
							this.macAddress = AccountHelper.formatMac(this.macAddress);
							String realMac = AccountHelper.formatMac(mac.toString());
							this.queryDevice(realMac);
						} else {
							this.queryDevice(mac.toString());
						}
					} else if (code.startsWith("https://bcw.haier.net/barCode/")) {
						String mac;
						int index = code.lastIndexOf("/");
						mac = code.substring(index + 1);
						this.haierFlag = 1;
						this.queryDevice(mac);
					} else {
						showErrorDialog(getString(R.string.error_qr));
					}
				} else {
					showErrorDialog(getString(R.string.error_qr));
				}
			} catch (Exception e) {
				showErrorDialog(getString(R.string.error_qr));
				hideDecodeView();
			}
		}

	/**
	 * Posts the scanned device's project id together with the user's phone and login code. Both
	 * callbacks switch to the UI thread before touching views or dialogs.
	 */
	private void bindProject() {
		FormBody body = new FormBody.Builder()
				.add("projectId", String.valueOf(deviceInfo.PrjID))
				.add("telPhone", userInfo.telPhone)
				.add("loginCode", userInfo.loginCode)
				.add("phoneSystem", "android")
				.add("version", SdkGlobals.version)
				.build();

		Request request = new Request.Builder()
				.url(AccountHelper.baseUrl + "user/project/bind")
				.post(body)
				.build();

		httpClient.newCall(request).enqueue(new Callback() {

			@Override
			public void onFailure(Call call, IOException e) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						AccountHelper.showToast(CaptureActivity.this, R.string.bind_fail, Gravity.CENTER);
					}
				});
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// The body is read here on OkHttp's background thread, because string() performs
				// I/O; only the parsed handling is posted to the UI thread.
				final String responseText = response.body().string();

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							PublicGetData data = new Gson().fromJson(responseText, PublicGetData.class);
							// On code "0" the returned user replaces the stored user_info. The
							// current loginCode is copied onto it first, and then the device is
							// opened. Code "8" shows the login-expired dialog.
							if (data.errorCode.equals("0")) {
								UserInfo info = new Gson().fromJson(data.data, UserInfo.class);
								info.loginCode = userInfo.loginCode;
								SharedPreferences.Editor editor = adminPrefs.edit();
								editor.putString("user_info", new Gson().toJson(info));
								editor.apply();
								openDeviceOrFinish();
							} else if (data.errorCode.equals("8")) {
								AccountHelper.showLoginExpiredDialog(CaptureActivity.this, adminPrefs, dialog);
							} else {
								AccountHelper.showToast(CaptureActivity.this, R.string.bind_fail, Gravity.CENTER);
							}
						} catch (Exception e) {
							Toast.makeText(CaptureActivity.this, R.string.json_error, Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		});
	}

	/**
	 * Without a network, a dialog is shown and the preview restarts after one second, so a failed
	 * scan does not stall the scanner.
	 */
	private void queryDevice(String mac) {
		if(AccountHelper.isNetworkAvailable(appContext)) {
			HttpUrl.Builder builder = HttpUrl.parse(ApiUrls.getDeviceListUrl()).newBuilder();
			builder.addQueryParameter("projectId", String.valueOf(userInfo.projectId));
			builder.addQueryParameter("macList", mac);
			// Sends the flag as "0" or "1"; it is 1 only after a URL-form scan.
			builder.addQueryParameter("isHaier", String.valueOf(this.haierFlag));
			builder.addQueryParameter("loginCode", userInfo.loginCode);
			builder.addQueryParameter("phoneSystem", "android");
			builder.addQueryParameter("version", SdkGlobals.version);

			final Request request = new Request.Builder()
					.url(builder.build())
					.get()
					.build();

			httpClient.newCall(request).enqueue(new Callback() {

				@Override
				public void onFailure(Call call, final IOException e) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							resumeScanner(1000);
							hideDecodeView();
							showToast("");
						}
					});

				}

				@Override
				public void onResponse(Call call, final Response response) throws IOException {
					final String responseText = response.body().string();

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Hidden first, so the overlay goes away whatever branch follows.
							hideDecodeView();
							try {
								PublicArrayData data = new Gson().fromJson(responseText, PublicArrayData.class);
								if (data.errorCode.equals("0")) {

									Type infoType = new TypeToken<ArrayList<DeviceInfo>>() {
									}.getType();
									final List<DeviceInfo> infoList = new Gson().fromJson(data.data, infoType);
									if (infoList != null && infoList.size() > 0) {
										// Only the first device returned is used, even when the
										// list holds more.
										deviceInfo = infoList.get(0);
										if (deviceInfo == null) {
											resumeScanner(1000);
											return;
										}
										// A PrjID of 0 means the device belongs to no project, so
										// it cannot be opened or bound.
										if (deviceInfo.PrjID == 0) {
											showErrorDialog("");
										} else {
											// A device passes when its type equals the requested
											// one or the request is 254, 255 or 257. For example,
											// captureType 3 accepts only Dsbtypeid 3, while the
											// default 255 accepts any type.
											if (deviceInfo.Dsbtypeid == captureType
													|| captureType == 255
													|| captureType == 254
													|| captureType == 257) {
												// Scan-time values are attached here, so the device
												// screen receives the BLE flag and the formatted
												// MAC.
												deviceInfo.isBle = bleDevice;
												deviceInfo.realMac = macAddress;
												// A user projectId of 0 means the user has no
												// project yet, which leads to the bind prompt.
												// Otherwise the device's project must equal the
												// user's.
												if (userInfo.projectId != 0) {
													if (deviceInfo.PrjID != userInfo.projectId) {
														showErrorDialog("此设备的项目与您的项目不一致");
													} else {
														openDeviceOrFinish();
													}
												} else {
													showBindConfirm();
												}
											} else {
												showErrorDialog("无效的二维码");
											}
										}
									} else {
										showToast("");
										resumeScanner(1000);
									}
								} else if (data.errorCode.equals("8")) {
									// Code "8" is handed to the account handler with the server's
									// message; the scanner is not restarted in this branch.
									AccountHelper.handleAccountError(CaptureActivity.this, getSharedPreferences("adminInfo", Context.MODE_PRIVATE), dialog, data.message);
								} else {
									showToast("");
									resumeScanner(1000);
								}
							} catch (Exception e) {
								Toast.makeText(CaptureActivity.this, R.string.json_error, Toast.LENGTH_SHORT).show();
							}
						}
					});

				}
			});
		}else {
			AccountHelper.showNoNetworkDialog(dialog, CaptureActivity.this);
			resumeScanner(1000);
		}
	}

	private void hideDecodeView() {
		decodeShowLayout.setVisibility(View.GONE);
	}

	private void showDecodeView() {
		decodeShowLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Restarts the camera preview after the given delay in milliseconds and drops the pending
	 * result, so back then falls through to closing.
	 */
	private void resumeScanner(long delayMS) {
		scannerView.restartPreviewAfterDelay(delayMS);
		clearLastResult();
	}

	private void configureScanner() {
		// This is applied only after the camera permission is confirmed, whether already held or
		// newly granted.
		ScannerOptions scannerOptions = new ScannerOptions.Builder()
				.setMediaResId(R.raw.beep) // play beep sound when scan finished
				.setLaserLineVisible(true)    // show scanner line
				.setFinderVisible(false)    // hide finder view
				.setCornerVisible(false)    // don't show border lines around corner
				.setLaserMoveSpeed(120)        // laser line moves slowly
				.setCornerLength(25)        // border lines length
				.setLaserStyle(ScannerOptions.LaserStyle.RES_LINE, R.drawable.scan_line) // custom laser line
				.build(); // build the scanner options

		scannerView.setScannerOptions(scannerOptions);
	}

	/**
	 * The prompt shows the device's project name. Cancel closes the activity; confirm calls
	 * bindProject, which on success opens the device.
	 */
	private void showBindConfirm() {
		if (dialog == null) {
			return;
		}

		dialog.withTitle("")
				.withMessage(deviceInfo.PrjName)
				.withEffect(Effectstype.Fadein).withCancelable(false)
				.withFirstButtonText(getString(R.string.cancel))
				.withSecondButtonText(getString(R.string.sure))
				.withFirstButtonClick(new View.OnClickListener() {
										  @Override
										  public void onClick(View v) {
											  dialog.dismiss();
											  finish();
										  }
									  }
				)
				.withSecondButtonClick(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						bindProject();
					}
				})
				.show();
	}

	/**
	 * The dialog has only a confirm button, and it resumes scanning one second after dismissal.
	 */
	private void showErrorDialog(String msg) {
		dialog.withTitle(getString(R.string.tips))
				.withMessage(msg)
				.withEffect(Effectstype.Fadein).withCancelable(false)
				.withSecondButtonText(getString(R.string.sure))
				.withSecondButtonClick(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						resumeScanner(1000);
					}
				})
				.show();
	}

	/**
	 * Device types 4 and 7 open directly, and so does type 5 when isOnline is 1. Any other case on
	 * Android 12 or later first requests BLUETOOTH_SCAN and BLUETOOTH_CONNECT. For example, type 5
	 * with isOnline 0 takes the permission path. Every successful path opens the device and then
	 * closes this activity.
	 */
	private void openDeviceOrFinish() {
		final int devTypeID = deviceInfo.devTypeStatus;
		if (devTypeID != 4 && devTypeID != 7 && (devTypeID != 5 || deviceInfo.isOnline != 1)) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
				PermissionUtils.checkAndRequestMorePermissions(appContext, new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT}, new PermissionUtils.PermissionRequestCallBack() {
					@Override
					public void onHasPermission() {
						AccountHelper.openDevice(appContext, deviceInfo);
						CaptureActivity.this.finish();
					}

					@Override
					public void onPermissionDenied(List<String> deniedPermission, boolean neverAsk) {
						CaptureActivity.this.showPermissionDialog("");
					}

					@Override
					public void onPermissionGranted(List<String> grantedPermission, boolean neverAsk) {
						// In the grant callback the device is opened only when neverAsk is true;
						// otherwise the permission dialog is shown.
						if (neverAsk) {
							AccountHelper.openDevice(appContext, deviceInfo);
							CaptureActivity.this.finish();
						} else {
							CaptureActivity.this.showPermissionDialog("");
						}
					}
				});
			} else {
				AccountHelper.openDevice(appContext, deviceInfo);
				finish();
			}
		} else {
			AccountHelper.openDevice(appContext, deviceInfo);
			finish();
		}
	}
}
