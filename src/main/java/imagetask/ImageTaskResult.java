package imagetask;

import com.alipay.android.phone.mobilecommon.multimedia.graphics.data.APImageDownloadRsp;
import com.alipay.android.phone.mobilecommon.multimedia.graphics.data.APImageUploadRsp;

/**
 * The outcome of an image load or upload as the MP callbacks hand it on: the path it came from (loads) and the
 * service's message.
 */
public class ImageTaskResult {

    public String path;
    public String message;

    public static ImageTaskResult fromDownloadRsp(APImageDownloadRsp rsp) {
        ImageTaskResult result = new ImageTaskResult();
        result.path = rsp.sourcePath;
        result.message = rsp.msg;
        return result;
    }

    public static ImageTaskResult fromUploadRsp(APImageUploadRsp rsp) {
        ImageTaskResult result = new ImageTaskResult();
        result.message = rsp.msg;
        return result;
    }
}
