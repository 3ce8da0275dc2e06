/*
 * Collects key/value header lines for a crash report from two sources: fixed entries added with
 * addHeaderInfo, and callbacks added with addHeaderCallback that fill a fresh map on each compose.
 * compose writes the fixed entries first, in insertion order, then the callback entries in
 * callback registration order, each as a key: value line.
 */
package app.crashreport;

import com.alipay.common.exception.collector.IHeaderCallback;
import com.alipay.mobile.common.logging.api.LoggerFactory;

import java.io.OutputStream;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import app.content.BaseContent;

public class HeaderInformation extends BaseContent {

    public static final HeaderInformation INSTANCE = new HeaderInformation();

    public HeaderInformation() {
        this.headers = new LinkedHashMap<String, String>();
        this.callbacks = new LinkedHashSet<IHeaderCallback>();
    }

    /**
     * A null value is appended as the text null.
     */
    public static void appendMapEntries(@NotNull StringBuilder sb, @NotNull Map<String, String> headers) {
        Iterator iterator = headers.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            sb.append((String) entry.getKey());
            sb.append(": ");
            sb.append((String) entry.getValue());
            sb.append('\n');
        }

    }

    public static HeaderInformation getInstance() {
        return HeaderInformation.INSTANCE;
    }

    public final LinkedHashMap<String, String> headers;
    public final LinkedHashSet<IHeaderCallback> callbacks;

    public void addHeaderCallback(IHeaderCallback callback) {
        if (callback != null) {
            LoggerFactory.getTraceLogger().info(this.getTag(), "addHeaderCallback: " + callback);
            this.callbacks.add(callback);
        }

    }

    public void addHeaderInfo(String key, String info) {
        LoggerFactory.getTraceLogger().info(this.getTag(), "addHeaderInfo: " + key + ", info: " + info);
        // A repeated key replaces the value but keeps its first position in the LinkedHashMap.
        this.headers.put(key, info);
    }

    @Override
    public void compose(OutputStream os) throws Exception {
        StringBuilder sb = new StringBuilder();
        appendMapEntries(sb, this.headers);
        LinkedHashMap tmp = new LinkedHashMap();

        IHeaderCallback iHeaderCallback;
        // The update clause runs after the body, so each callback is fetched and then asked to
        // fill tmp; a later callback overwrites keys set by an earlier one, and an exception here
        // ends compose before anything is written.
        for (Iterator i = this.callbacks.iterator(); i.hasNext(); iHeaderCallback.onRefresh(tmp)) {
            iHeaderCallback = (IHeaderCallback) i.next();
        }

        appendMapEntries(sb, tmp);
        os.write(sb.toString().getBytes());
    }

    @Override
    public String getTag() {
        return "HeaderInformation";
    }
}
