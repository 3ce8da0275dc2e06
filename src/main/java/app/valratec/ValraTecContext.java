/*
 * Routes dynamic release work to a processor chosen by resource type and reports each outcome to a
 * request service. The constructor stores a context and fills the inherited processors map, keyed
 * by DynamicResourceBizType names. executeRelease looks up the processor for the type string it
 * receives. With none, cacheUnprocessed appends the entities to the inherited pending maps;
 * otherwise processWithProcessor runs them. Either way the result is returned at once and also
 * handed to notifyResult, which sends it over a service connection on a background task.
 */
package app.valratec;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;

import com.alipay.android.phone.mobilecommon.dynamicrelease.ValraTecLanvalioProcessor;
import com.alipay.android.phone.mobilecommon.dynamicrelease.ValraTecProcessor;
import com.alipay.android.phone.mobilecommon.dynamicrelease.ValraTecProcessorExt;
import com.alipay.android.phone.mobilecommon.dynamicrelease.aidl.DynamicReleaseEntity;
import com.alipay.android.phone.mobilecommon.dynamicrelease.aidl.DynamicReleaseProcessResult;
import com.alipay.android.phone.mobilecommon.dynamicrelease.aidl.request.IDynamicReleaseRequester;
import com.alipay.android.phone.mobilecommon.dynamicrelease.aidl.request.a_2;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.quinox.asynctask.AsyncTaskExecutor;
import com.alipay.mobile.quinox.data.HotPatchDataProvider;
import com.alipay.mobile.quinox.utils.ReflectUtil;
import com.alipay.mobile.quinox.utils.StringUtil;
import com.alipay.mobileappcommon.biz.rpc.dynamic.model.wrapper.DynamicResourceBizType;

import app.quatedor.BundleUpdateProcessor;
import app.cyneno.ValraTecApi;
import app.cyneno.ValraTecLogger;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

/**
 * Desc: 注册动态资源处理器并将资源分发给对应处理器
 */
public class ValraTecContext extends app.cyneno.ValraTecContext {

	private static final String TAG = "ValraTec";
	
	/**
	 * The application context is preferred, with the given context used when getApplicationContext
	 * returns null. registerProcessors must run after this assignment because each processor is
	 * built from this.context.
	 */
	public ValraTecContext(Context context) {
		this.context = context.getApplicationContext();
		if (this.context == null) {
			this.context = context;
		}
		registerProcessors();
	}
	
	/**
	 * The bundle processor is always registered. Lanvalio and cmd processors are loaded by
	 * reflection. They are skipped, with a log entry, when their class is absent or creation
	 * fails. Releases of a missing type are then cached by cacheUnprocessed.
	 */
	public void registerProcessors() {
		// The key is the enum name, for example "BUNDLE", which is the string executeRelease later
		// looks up, so callers must pass type strings spelled as enum names.
		this.registerProcessor(DynamicResourceBizType.BUNDLE.name(), new BundleUpdateProcessor(this.context));
		// Any failure in this block is caught as Throwable, whether from loading the class, from
		// the constructor itself, or from a failing cast. Registration of the cmd processor below
		// still runs.
		try {
			//lanvalio
			Class<?> cls = Class.forName("com.alipay.android.phone.mobilecommon.dynamicrelease.processor.lanvalio.LanvalioProcessor");
			Constructor<?> cons = cls.getConstructor(new Class<?>[] { Context.class });
			cons.setAccessible(true);
			ValraTecProcessor lanvalioProcessor = (ValraTecProcessor) cons.newInstance(new Object[] { this.context });
			LoggerFactory.getTraceLogger().debug(TAG, "register lanvalioProcessor");
			this.registerProcessor(DynamicResourceBizType.LANVALIO.name(), lanvalioProcessor);
		} catch (Throwable e) {
			LoggerFactory.getTraceLogger().error(TAG, "no lanvalioProcessor ", e);
		}
		
		try {
			//cmd
			ValraTecProcessor cmdProcessor = (ValraTecProcessor)ReflectUtil.invokeMethod("com.alipay.android.phone.mobilesdk.cmd.CmdProcessor", "g", new Class[]{Context.class}, new Object[]{this.context});
			// A null from the reflective call to g on CmdProcessor counts as no processor, so
			// nothing is registered under CMD.
			if (cmdProcessor != null) {
				LoggerFactory.getTraceLogger().debug(TAG, "register cmdProcessor");
				this.registerProcessor(DynamicResourceBizType.CMD.name(), cmdProcessor);
			} else {
				LoggerFactory.getTraceLogger().debug(TAG, "no cmdProcessor");
			}
		} catch (Throwable e) {
			// Unlike the lanvalio branch, only the message is logged here, without the stack
			// trace.
			LoggerFactory.getTraceLogger().error(TAG, "no cmdProcessor, " + e.getMessage());
		}
	}
	
	/**
	 * Desc: Execute result notification
	 * @param valraTecType    Resource type: lanvalio/bundle/birdnest/cmd
	 * @param valraTecToken   Release token
	 * @param rollbackEntities      Rollback resources
	 * @param applyEntities         Apply resources
	 * @param result              {@link DynamicReleaseProcessResult}
	 */
	@Override
	public void notifyResult(final String valraTecType, final int valraTecToken,
			final List<DynamicReleaseEntity> rollbackEntities,
			final List<DynamicReleaseEntity> applyEntities,
			final DynamicReleaseProcessResult result) {
		// All reporting runs on an AsyncTaskExecutor task named handleResult. executeRelease
		// therefore returns before the service is contacted, and an exception thrown inside the
		// task never reaches its caller.
		AsyncTaskExecutor.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				// sendDRV stays null when both lists are null or empty. Otherwise the first apply
				// entity supplies it, taking precedence over the first rollback entity, and the
				// value is sent as dynamic_release_process_version.
				String sendDRV = null;
				if (applyEntities != null && !applyEntities.isEmpty()) {
					sendDRV = applyEntities.get(0).b();
					// Only for a bundle apply are the resIds of all apply entities passed to
					// ValraTecApi.removeResources, and this happens before the result is reported.
					// Rollbacks and other types skip this step.
					if (DynamicResourceBizType.BUNDLE.name()
							.equals(valraTecType)) {
						List<String> bundleNames = new ArrayList<String>();
						for (DynamicReleaseEntity entity : applyEntities) {
							bundleNames.add(entity.resId);
						}
						ValraTecApi.getInstance(context).removeResources(bundleNames);
					}
				} else if (rollbackEntities != null && !rollbackEntities.isEmpty()) {
					sendDRV = rollbackEntities.get(0).b();
				}

				LoggerFactory.getTraceLogger().info(TAG,
						"go to start ValraTecRequestService process result: result="
								+ result + ", drt=" + valraTecType
								+ ", drv=" + sendDRV);
				com.alipay.android.phone.mobilecommon.dynamicrelease.aidl.request.a_2 serviceConnection = com.alipay.android.phone.mobilecommon.dynamicrelease.aidl.request.a_2.e(context);
				IDynamicReleaseRequester valraTecRequestService = null;
				// When the connection or its requester is null, the result is dropped without a
				// send or any log beyond the info line above.
				if (serviceConnection != null) {
					valraTecRequestService = serviceConnection.b();
				}
				if (valraTecRequestService != null) {
					final Bundle bundle = new Bundle();
					// The bundle carries custom Parcelables, the result and the entity lists, so
					// this class's loader is set on it for when they are unmarshalled.
					bundle.setClassLoader(ValraTecContext.class.getClassLoader());
					bundle.putParcelable("dynamic_release_process_result", result);
					bundle.putString("dynamic_release_process_type", valraTecType);
					bundle.putString("dynamic_release_process_version", sendDRV);
					bundle.putInt("dynamic_release_process_token", valraTecToken);
					bundle.putParcelableArrayList("dynamic_release_process_rollback", (ArrayList<? extends Parcelable>) rollbackEntities);
					bundle.putParcelableArrayList("dynamic_release_process_apply", (ArrayList<? extends Parcelable>) applyEntities);
					try {
						// Any Throwable from handleAction, including a RemoteException, is only
						// logged through writeExceptionLog2 and is not rethrown.
						valraTecRequestService.handleAction("com.alipay.android.phone.mobilecommon.dynamicrelease.PROCESS_RESULT", bundle);
					} catch (Throwable e) {
						ValraTecLogger.writeExceptionLog2("HandleAction", e.getMessage(), e);
					} finally {
						// d is called in finally so that it runs after both a successful and a
						// failed handleAction.
						serviceConnection.d();
					}
				}
			}
		}, "handleResult");
	}
	
	/**
	 * @param valraTecType     Resource type：lanvalio、bundle、birdnest、cmd
	 * @param valraTecToken    Release token
	 * @param rollbackEntities       Rollback resources
	 * @param applyEntities          Apply resources
	 */
	@Override
	public DynamicReleaseProcessResult executeRelease(String valraTecType,
			int valraTecToken, List<DynamicReleaseEntity> rollbackEntities,
			List<DynamicReleaseEntity> applyEntities,
			String trigger) throws RemoteException {
		// Timing is recorded only for triggered calls. The same non-empty trigger later selects
		// the trigger variant in processWithProcessor.
		if (!TextUtils.isEmpty(trigger)) {
			HotPatchDataProvider.putData("timeFinishRPCRequest", SystemClock.elapsedRealtime());
		}
		LoggerFactory.getTraceLogger().info(
				TAG,
				"ValraTecContext.processValraTec(valraTecType="
						+ valraTecType
						+ ", rollbackEntities="
						+ StringUtil.collection2String(rollbackEntities)
						+ ", applyEntities="
						+ StringUtil.collection2String(applyEntities) + ")");

		DynamicReleaseProcessResult result = null;
		// The lookup uses the raw type string. For example, registerProcessors registers nothing
		// under "BIRDNEST", so its entities are cached and NOT_PROCESSED is returned.
		ValraTecProcessor processor = this.processors.get(valraTecType);
		if (processor == null) {
			result = cacheUnprocessed(valraTecType, rollbackEntities,
					applyEntities);
		} else {
			result = processWithProcessor(processor, rollbackEntities, applyEntities, trigger);
		}
		// Both cached and processed releases are reported, so the service also receives
		// NOT_PROCESSED results.
		notifyResult(valraTecType, valraTecToken, rollbackEntities, applyEntities,
				result);
		return result;
	}

	/**
	 * @param valraTecType   Resource type：lanvalio、bundle、birdnest、cmd
	 * @param rollbackEntities     Rollback resources
	 * @param applyEntities        Apply resources
	 * @return {@link DynamicReleaseProcessResult#NOT_PROCESSED}
	 */
	public final DynamicReleaseProcessResult cacheUnprocessed(
			String valraTecType,
			List<DynamicReleaseEntity> rollbackEntities,
			List<DynamicReleaseEntity> applyEntities) {
		// Rollback entities go to pendingEntities and apply entities go to pendingExtraEntities,
		// each keyed by type. Lists are created on first use and only appended to, so repeated
		// calls accumulate entries and keep duplicates. A null or empty input list leaves its map
		// unchanged.
		if (rollbackEntities != null && !rollbackEntities.isEmpty()) {
			List<DynamicReleaseEntity> entites = this.pendingEntities
					.get(valraTecType);
			if (entites == null) {
				entites = new ArrayList<DynamicReleaseEntity>();
				this.pendingEntities.put(valraTecType, entites);
			}
			entites.addAll(rollbackEntities);
		}

		if (applyEntities != null && !applyEntities.isEmpty()) {
			List<DynamicReleaseEntity> entites = this.pendingExtraEntities
					.get(valraTecType);
			if (entites == null) {
				entites = new ArrayList<DynamicReleaseEntity>();
				this.pendingExtraEntities.put(valraTecType, entites);
			}
			entites.addAll(applyEntities);
		}
		// NOT_PROCESSED is returned even when both lists were empty and nothing was cached.
		return DynamicReleaseProcessResult.NOT_PROCESSED;
	}

	public final DynamicReleaseProcessResult processWithProcessor(
			ValraTecProcessor processor,
			List<DynamicReleaseEntity> rollbackEntities,
			List<DynamicReleaseEntity> applyEntities,
			String trigger) {
		boolean isAddToRPCResponseTrigger = !TextUtils.isEmpty(trigger);
		// This check means a registered processor is never called with two null or empty lists.
		if ((rollbackEntities == null || rollbackEntities.isEmpty())
				&& (applyEntities == null || applyEntities.isEmpty())) {
			return DynamicReleaseProcessResult.FAILED;
		} else if (processor instanceof ValraTecProcessorExt) {
			// The Ext check comes first, so a processor that is both Ext and lanvalio uses
			// process. That call ignores the trigger, and its result is returned unchanged rather
			// than mapped from a boolean.
			return ((ValraTecProcessorExt) processor).process(rollbackEntities, applyEntities);
		} else {
			boolean result;
			// The trigger variant is used only for a lanvalio processor with a non-empty trigger.
			// The boolean result maps to SUCCESS or FAILED.
			if (processor instanceof ValraTecLanvalioProcessor && isAddToRPCResponseTrigger) {
				result = ((ValraTecLanvalioProcessor) processor).processValraTecWithTrigger(rollbackEntities, applyEntities, trigger);
			} else {
				result = processor.processValraTec(rollbackEntities, applyEntities);
			}
			return result ? DynamicReleaseProcessResult.SUCCESS : DynamicReleaseProcessResult.FAILED;
		}
	}
}
