/*
 * Turns dynamic resource results into calls on a per-type operator, and forwards release execution
 * either within this process or across processes. getInstance builds one instance per process, a
 * MainProcessor or a ToolsProcessor, whose constructor fills the shared processors map. Barcode
 * input flows through handleBarcode2 and buildResourceItem into processResult. processResult sorts
 * infos by type, keeps those that ResultValidator accepts, and hands each one to the operator for
 * its bizType. processQuateDor wraps the subclass's dispatchProcess and turns any failure into
 * logs.
 */
package app.valratec;

import android.content.Context;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.RemoteException;
import android.os.TransactionTooLargeException;
import android.text.TextUtils;

import com.alipay.android.phone.mobilecommon.dynamicrelease.aidl.DynamicReleaseEntity;
import com.alipay.android.phone.mobilecommon.dynamicrelease.aidl.DynamicReleaseProcessResult;
import com.alipay.android.phone.mobilecommon.dynamicrelease.aidl.process.IDynamicReleaseProcessor;
import com.alipay.android.phone.mobilecommon.dynamicrelease.aidl.process.a_2;
import com.alipay.android.phone.mobilecommon.dynamicrelease.aidl.request.IDynamicReleaseCallback;
import com.alipay.android.phone.mobilecommon.valratec.processor.IResOperator;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.quinox.utils.StringUtil;
import com.alipay.mobile.quinox.utils.TraceLogger;
import com.alipay.mobileappcommon.biz.rpc.dynamic.model.wrapper.DynamicResourceBizType;
import com.alipay.mobileappcommon.biz.rpc.dynamic.model.wrapper.DynamicResourceInfo;
import com.alipay.mobileappcommon.biz.rpc.dynamic.model.wrapper.DynamicResourceItem;
import com.alipay.mobileappcommon.biz.rpc.dynamic.model.wrapper.DynamicResourceResult;
import com.alipay.mobileappcommon.biz.rpc.dynamic.model.wrapper.ExtraData;

import app.quatedor.BundleKeys;
import app.quatedor.ResourceProcessor;
import app.cyneno.ValraTecLogger;
import app.lanvalio.LanvalioResOperator;
import app.tracer.TimeTracer;
import app.validator.ResultValidator;
import dynamicres.DynamicResOperator;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Desc: Common logic for ValraTecManager
 */
public abstract class ValraTecManager {

	/**
	 * volatile, so a thread that sees a non-null value in getInstance's unsynchronized first check
	 * also sees the fully constructed object.
	 */
	public static volatile ValraTecManager instance;

	public final Context context;
	/**
	 * A separate class that shares this simple name but lives in package valratec. It is built
	 * from the context passed to the constructor.
	 */
	public final valratec.ValraTecManager resourceHelper;
	/**
	 * Filled by each subclass constructor before getInstance publishes the instance.
	 * processResourceInfo and processQuateDor expect the types they use to be present.
	 */
	public final Map<DynamicResourceBizType, IResOperator> processors = new HashMap<DynamicResourceBizType, IResOperator>();

	/**
	 * The first caller's process decides the subclass: the tools process gets ToolsProcessor, and
	 * every other process gets MainProcessor. Later calls return that same object and ignore their
	 * context argument.
	 */
	public static ValraTecManager getInstance(Context context) {
		if (instance == null) {
			synchronized (ValraTecManager.class) {
				if (instance == null) {
					if (LoggerFactory.getProcessInfo().isToolsProcess()) {
						instance = new ToolsProcessor(context.getApplicationContext());
					} else {
						instance = new MainProcessor(context.getApplicationContext());
					}
				}
			}
		}
		return instance;
	}

	/**
	 * Private, so only the two nested subclasses can extend this class.
	 */
	private ValraTecManager(Context context) {
		this.context = context.getApplicationContext();
		this.resourceHelper = new valratec.ValraTecManager(context);
	}

	public valratec.ValraTecManager getResourceHelper() {
		return resourceHelper;
	}

	/**
	 * Keys read from barcode bundles by handleBarcode2 and buildResourceItem. rollBack and isDiff
	 * may hold non-string values, while the rest are read as strings.
	 */
	public static final String bizTypeKey = "bizType";
	public static final String rollBackKey = "rollBack";
	public static final String resIdKey = "resId";
	public static final String resVersionKey = "resVersion";
	public static final String resTypeKey = "resType";
	public static final String md5Key = "md5";
	public static final String isDiffKey = "isDiff";
	public static final String urlKey = "url";
	public static final String sizeKey = "size";
	private static final String TAG = "ValraTec";
	
	/**
	 * Desc: Called by handleBarcode()
	 */
	public final boolean buildResourceItem(boolean isLanvalio, Bundle bundle,
			DynamicResourceInfo result) {
		try {
			DynamicResourceItem item = new DynamicResourceItem();
			item.resId = bundle.getString(resIdKey, null);
			item.resVersion = bundle.getString(resVersionKey, null);
			item.resType = bundle.getString(resTypeKey);
			// resStatus is 0 for a rollback and 1 otherwise. handleBarcode2 tests this value to
			// detect a bundle rollback.
			item.resStatus = result.rollback ? 0 : 1;
			// For a lanvalio, resId doubles as version and description. So resId "42" sets
			// resVersion, issueDesc and result.version all to "42". Every other case reports
			// version "0".
			if (isLanvalio && !TextUtils.isEmpty(item.resId)) {
				item.resVersion = item.resId;
				item.issueDesc = item.resId;
				result.version = item.resId;
			} else {
				result.version = "0";
			}
			String md5 = bundle.getString(md5Key);
			// A missing url makes URLDecoder.decode throw, and a non-numeric size makes parseInt
			// throw. Both end in the catch and return false, possibly after result.version has
			// already been set. A size of "2048" gives 2048, and an absent size gives 0.
			String url = URLDecoder.decode(bundle.getString(urlKey), "utf-8");
			int size = 0;

			if (bundle.getString(sizeKey) != null) {
				size = Integer.parseInt(bundle.getString(sizeKey));
			}
			// isDiff counts only when its string form is exactly "true". A Boolean true or the
			// string "true" selects the diff fields, while "TRUE" or "1" selects the full-file
			// fields. A diff also overwrites the issueDesc set for a lanvalio.
			Object isDiff = bundle.get(isDiffKey);
			if (isDiff != null && isDiff.toString().equals("true")) {
				item.diffUrl = url;
				item.diffMD5 = md5;
				item.diffFileSize = size;
				item.issueDesc = "action.dynamic.release.barcode";
			} else {
				item.fileUrl = url;
				item.fileMD5 = md5;
				item.fileSize = size;
			}
			// Only the net entry is carried over, as the single ExtraData in a new resExtraData
			// list.
			String net = bundle.getString("net", null);
			if (net != null) {
				item.resExtraData = new ArrayList<ExtraData>();
				item.resExtraData.add(new ExtraData("net", bundle
						.getString("net")));
			}
			// Any earlier item list on result is replaced, not appended to.
			result.item = new ArrayList<DynamicResourceItem>();
			result.item.add(item);
			return true;
		} catch (Throwable e) {
			TraceLogger.w(TAG, e);
			return false;
		}
	}
	

	/**
	 * Desc: Process barcode request
	 */
	public void handleBarcode2(Bundle bundle) {
		try {
			DynamicResourceInfo dynamicResourceInfo = new DynamicResourceInfo();
			dynamicResourceInfo.success = true;
			// A bizType string that is not an enum name makes valueOf throw. The outer catch only
			// logs it, so nothing is processed.
			dynamicResourceInfo.bizType = DynamicResourceBizType.valueOf(bundle.getString(bizTypeKey, DynamicResourceBizType.UNKNOWN.name()));
			// A String is parsed ignoring case, so "True" means a rollback. A missing key or any
			// type other than Boolean or String means no rollback.
			Object rollback = bundle.get(rollBackKey);
            if (rollback == null) {
                dynamicResourceInfo.rollback = false;
            } else if (rollback instanceof Boolean) {
                dynamicResourceInfo.rollback = ((Boolean) rollback).booleanValue();
            } else {
                dynamicResourceInfo.rollback = rollback instanceof String && Boolean.parseBoolean((String) rollback);
            }
			switch (dynamicResourceInfo.bizType) {
            case BUNDLE: // Bundle update
            {
                // buildResourceItem has already logged its failure, so the barcode is dropped here
                // without another log.
                if (!buildResourceItem(false, bundle, dynamicResourceInfo)) {
                    return;
                }
                DynamicResourceItem dynamicResourceItem = dynamicResourceInfo.item.get(0);
                // A bundle rollback is accepted only for a resId@resVersion key found in the
                // update bundle keys. For example, resId "demo" with version "2" needs "demo@2". A
                // null key set also rejects it.
                if (dynamicResourceItem.resStatus == 0) { // rollback
                    Set<String> updateBundleKeys = BundleKeys.getUpdateBundleKeys(context);
                    String bundleKey = dynamicResourceItem.resId + "@" + dynamicResourceItem.resVersion;
                    if (updateBundleKeys == null || !updateBundleKeys.contains(bundleKey)) {
                        TraceLogger.e(TAG, "Failed to rollback Bundle(" + bundleKey + "), while updateBundleKeys=" + StringUtil.collection2String(updateBundleKeys));
                        return;
                    }
                }
                break;
            }
			case LANVALIO: // Lanvalio update
			{
    			if (!buildResourceItem(true, bundle, dynamicResourceInfo)) {
    				return;
    			}
                // A lanvalio rollback must target the installed lanvalio version. The item list is
                // then emptied, so the info carries only the rollback flag.
                if (dynamicResourceInfo.rollback) { // rollback
                    String currentLanvaLioVersion = LoggerFactory.getLogContext().getLanvalioVersion();
                    // buildResourceItem sets info.version to resId, so this compares the barcode's
                    // resId with the installed version. An empty resId leaves version "0", which
                    // passes only when the installed value is "0".
                    if (!TextUtils.equals(dynamicResourceInfo.version, currentLanvaLioVersion)) {
                        TraceLogger.e(TAG, "Failed to rollback LANVALIO(info.version=" + dynamicResourceInfo.version + "), while current LanvaLio Version is: " + currentLanvaLioVersion);
                        return;
                    }
        	        dynamicResourceInfo.item.clear();
                }
                break;
			}
            // BIRDNEST, CMD and UNKNOWN are rejected for barcodes, even though processResourceInfo
            // handles BIRDNEST and CMD.
            default:
                TraceLogger.e(TAG, "Failed to handle barcode: info.bizType=" + dynamicResourceInfo.bizType);
                return;
			}

	        TraceLogger.i(TAG, "handleBarcode() : " + dynamicResourceInfo);
			List<DynamicResourceInfo> info = new ArrayList<DynamicResourceInfo>();
			info.add(dynamicResourceInfo);

			DynamicResourceResult result = new DynamicResourceResult();
			result.success = true;
			result.message = "DynamicResourceResult_from_barcode";
			result.info = info;
			// The info is wrapped in a one-element result with a new LaunchRequest, then follows
			// the same synchronized path as any other result.
			processResult(new LaunchRequest(), result);
		} catch (Throwable e) {
			TraceLogger.w(TAG, e);
		}
	}

	public final void processResourceInfo(LaunchRequest request, DynamicResourceInfo info) {
		LoggerFactory.getTraceLogger().debug(TAG, "process DynamicResourceInfo: " + info);
		// Operators always receive a non-null list: a copy of info.item, or an empty list when
		// that is null or empty.
		List<DynamicResourceItem> list = new ArrayList<DynamicResourceItem>();
		if (info.item != null && !info.item.isEmpty()) {
			list.addAll(info.item);
		}
		// Only these four types reach an operator, and any other bizType is ignored without a log.
		// Both subclasses register all four, so this get finds an operator for each.
		switch (info.bizType) {
		case BUNDLE:
		case LANVALIO:
		case BIRDNEST:
		case CMD:
			processors.get(info.bizType).processResInfo(context, request, info, list);
			break;
		}
	}

	public final boolean processResourceInfos(LaunchRequest request, List<DynamicResourceInfo> infos) {
		boolean processed = false;
		// A new ResultValidator is created for each info. Rejected infos are skipped without
		// stopping the loop.
		for (DynamicResourceInfo info : infos) {
			if (new ResultValidator().validate(context, info)) {
				processResourceInfo(request, info);
				processed = true;
			}
		}
		// When no info passed, including when the list is empty, the request's callback, if
		// present, gets onError with -3. A failure inside that callback is only logged.
		if (!processed) {
			try {
				IDynamicReleaseCallback callback = request.callback;
				if (callback != null) {
					callback.onError(-3, null);
				}
			} catch (Throwable e) {
				LoggerFactory.getTraceLogger().warn(TAG, e);
			}
		}
		return processed;
	}

	/**
	 * synchronized on the instance, so results arriving on different threads, barcodes included,
	 * are processed one at a time.
	 */
	public synchronized boolean processResult(LaunchRequest request, DynamicResourceResult result) {
		LoggerFactory.getTraceLogger().warn(TAG, "process DynamicResourceResult: " + result);
		// Sorts result.info in place by ascending bizType value, so infos are handled in type
		// order. An entry that is null, or whose bizType is null, compares equal to any other.
		Collections.sort(result.info, new Comparator<DynamicResourceInfo>() {

			@Override
			public int compare(DynamicResourceInfo lhs, DynamicResourceInfo rhs) {
				if (lhs != null && lhs.bizType != null && rhs != null && rhs.bizType != null) {
					return lhs.bizType.getValue() - rhs.bizType.getValue();
				}
				return 0;
			}
		});
		return processResourceInfos(request, result.info);
	}

	/**
	 * Implementations may throw anything. processQuateDor turns such failures into logs.
	 */
	public abstract void dispatchProcess(String valraTecType, String valraTecVersion,
			int valraTecToken, List<DynamicReleaseEntity> rollbackEntities,
			List<DynamicReleaseEntity> applyEntities,
			String trigger) throws Exception;

	/**
	 * 处理动态发布资源，失败时为每个资源记录错误日志
	 * @param valraTecType       资源类型：lanvalio/bundle/birdnest/cmd
	 * @param valraTecVersion    资源版本
	 */
	public void processQuateDor(String valraTecType, String valraTecVersion,
			int valraTecToken, List<DynamicReleaseEntity> rollbackEntities,
			List<DynamicReleaseEntity> applyEntities,
			String trigger) {
		// Nothing escapes from here. Any failure of dispatchProcess becomes per-entity error logs,
		// a lanvalio issue log and a trace error. Both subclasses register a LanvalioResOperator,
		// so the cast in the catch holds.
		try {
			dispatchProcess(valraTecType, valraTecVersion, valraTecToken, rollbackEntities, applyEntities, trigger);
		} catch (Throwable e) {
			// Each apply entity is logged with 0 and each rollback entity with 1, using its own
			// log params. Null or empty lists add nothing.
			if (applyEntities != null && !applyEntities.isEmpty()) {
				for (DynamicReleaseEntity entity : applyEntities) { // write local log
					ValraTecLogger.writeLogWithError(valraTecType, entity.resId, entity.resVersion, 0, "Start|Fail_Remote", e, entity.getLogParams());
				}
			}
			
			if (rollbackEntities != null && !rollbackEntities.isEmpty()) {
				for (DynamicReleaseEntity entity : rollbackEntities) { // write local log
					ValraTecLogger.writeLogWithError(valraTecType, entity.resId, entity.resVersion, 1, "Start|Download|Verify|Fail_Remote", e, entity.getLogParams());
				}
			}

			// write lanvalio exception log
			((LanvalioResOperator)this.processors.get(DynamicResourceBizType.LANVALIO)).logLanvalioIssues(rollbackEntities, applyEntities, valraTecType, e);
			
			// record error message
			LoggerFactory.getTraceLogger().error(TAG, "processValraTec() exception occur.", e);
		}
	}
	
	/**
	 * 主进程使用的资源处理方式
	 */
	public static class MainProcessor extends ValraTecManager {
		/**
		 * Registers an operator for each of the four types processResourceInfo dispatches; releases
		 * run in this process through BaseValraTecContext.
		 */
		private MainProcessor(Context context) {
			super(context);
			processors.put(DynamicResourceBizType.LANVALIO, new LanvalioResOperator());
			processors.put(DynamicResourceBizType.BUNDLE, new ResourceProcessor());
			processors.put(DynamicResourceBizType.BIRDNEST, new ResourceProcessor());
			processors.put(DynamicResourceBizType.CMD, new DynamicResOperator());
		}
		
		@Override
		public void dispatchProcess(String valraTecType, String valraTecVersion,
				int valraTecToken,
				List<DynamicReleaseEntity> rollbackEntities,
				List<DynamicReleaseEntity> applyEntities, String trigger) throws Exception {
			// The returned result is discarded. Any exception from executeRelease propagates to
			// processQuateDor.
			ValraTecContext.getInstance(context).executeRelease(valraTecType, valraTecToken, applyEntities, rollbackEntities, trigger);
		}
	}
	
	/**
	 * Tools 进程：通过跨进程调用主进程逻辑处理
	 */
	public static class ToolsProcessor extends ValraTecManager {
		/**
		 * Registers the same four operators as MainProcessor, so result handling is identical in
		 * both processes and only dispatchProcess differs.
		 */
		private ToolsProcessor(Context context) {
			super(context);
			processors.put(DynamicResourceBizType.LANVALIO, new LanvalioResOperator());
			processors.put(DynamicResourceBizType.BUNDLE, new ResourceProcessor());
			processors.put(DynamicResourceBizType.BIRDNEST, new ResourceProcessor());
			processors.put(DynamicResourceBizType.CMD, new DynamicResOperator());
		}
		
		@Override
		public void dispatchProcess(String valraTecType, String valraTecVersion,
				int valraTecToken,
				List<DynamicReleaseEntity> rollbackEntities,
				List<DynamicReleaseEntity> applyEntities, String trigger) throws Exception {
			// Only DeadObjectException and TransactionTooLargeException lead to retries. The
			// original exception propagates to processQuateDor when the retries also yield
			// no result, or on any other RemoteException. A returned result is only logged.
			DynamicReleaseProcessResult result = null;
			a_2 serviceConnection = null;
			try {
				// Both TimeTracer records under ToolsToMain use the same startTime, tagged tools
				// before the remote call and main after it returns.
				final long startTime = System.currentTimeMillis();
				TimeTracer.record("ToolsToMain", "tools", startTime);
				serviceConnection = a_2.c(context);
				IDynamicReleaseProcessor valraTecProcessService = serviceConnection.a();
				result = valraTecProcessService.processValraTec(valraTecType, valraTecToken, applyEntities, rollbackEntities, trigger);
				TimeTracer.record("ToolsToMain", "main", startTime);
			} catch (RemoteException e) {
				LoggerFactory.getTraceLogger().warn(TAG, e);
				// retry when the remote service died or the transaction was too large
				if(e instanceof DeadObjectException || e instanceof TransactionTooLargeException){
					// The lists are passed to retryProcess in apply, rollback order, so
					// processValraTec receives them in the same positions as in the first attempt.
					result = retryProcess(valraTecType, valraTecToken, applyEntities, rollbackEntities, trigger);
				}
				if (result == null) {
					throw e;
				}
			} finally {
				// This runs on every path, logging the result (null after a failure) and passing
				// the connection to a_2.b.
				LoggerFactory.getTraceLogger().verbose(TAG, "ValraTecProcessService return (don't process). result="
						+ result + ", drt=" + valraTecType + ", drv="
						+ valraTecVersion);
				a_2.b(context, serviceConnection);
			}
		}
		
		public final DynamicReleaseProcessResult retryProcess(String valraTecType, int valraTecToken, List<DynamicReleaseEntity> rollbackEntities, List<DynamicReleaseEntity> applyEntities, String trigger) throws RemoteException{
			 int retryCount = 0;
	         DynamicReleaseProcessResult result = null;
	         // At most three attempts are made, with retryCount 0, 1 and 2. A null result without
	         // an exception also leads to another attempt. Each attempt gets its own connection
	         // from a_2.c and hands it to a_2.b in finally.
	         while (result == null && retryCount <= 2) {
	        	 a_2 serviceConnection = a_2.c(context);
	        	 IDynamicReleaseProcessor valraTecProcessService = serviceConnection.a();
	        	 try{
	        		 result = valraTecProcessService.processValraTec(valraTecType, valraTecToken, rollbackEntities, applyEntities, trigger);
	        	 }catch(RemoteException e){
	        		 LoggerFactory.getTraceLogger().warn(TAG, e);
	        		 // Any other RemoteException ends the retries at once. Because retryProcess
	        		 // runs inside dispatchProcess's catch block, this new exception, not the
	        		 // original one, reaches processQuateDor.
	        		 if(!(e instanceof DeadObjectException) && !(e instanceof TransactionTooLargeException)){
	 	        		 throw e;
	 	        	 }
	        	 }finally{
	        		 a_2.b(context, serviceConnection);
	        	 }
	        	 retryCount++;
	         }
	         // For example, DeadObjectException, then TransactionTooLargeException, then a
	         // successful call returns that result on the third attempt. Three failed attempts
	         // return null, and dispatchProcess then rethrows its original exception.
	         return result;
		}
	}
}
