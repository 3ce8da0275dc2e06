package download;

import com.alipay.mobile.common.transport.http.TransportRequest;

/** A file download request; DTN may take it by the download rule of its host and biz id. */
public class DownloadRequest extends TransportRequest {
    public DownloadRequest(String url) {
        super(url);
    }
}
