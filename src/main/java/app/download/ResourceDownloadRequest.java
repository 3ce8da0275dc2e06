package app.download;

import com.alipay.mobile.common.transport.TransportCallback;

import transport.TransportRequest;

/** A download of one release resource: its URL, where it goes, whether it waits for Wi-Fi, and who hears of it. */
public class ResourceDownloadRequest extends TransportRequest {
    private final String url;
    private String path;
    private boolean networkFlag;
    private TransportCallback transportCallback;

    public ResourceDownloadRequest(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean getNetworkFlag() {
        return networkFlag;
    }

    /** True: download only over Wi-Fi. */
    public void setNetworkFlag(boolean networkFlag) {
        this.networkFlag = networkFlag;
    }

    public TransportCallback getTransportCallback() {
        return transportCallback;
    }

    public void setTransportCallback(TransportCallback transportCallback) {
        this.transportCallback = transportCallback;
    }

    @Override
    public String toString() {
        return "ResourceDownloadRequest{" + url + " -> " + path + "}";
    }
}
