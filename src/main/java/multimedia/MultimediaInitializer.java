/*
 * Guards a single call to NoAlipayFrameworkUtils.initEnv with a static flag, so any later init
 * call does nothing.
 */
package multimedia;

import android.content.Context;

import com.alipay.android.phone.mobilecommon.multimediabiz.biz.service.NoAlipayFrameworkUtils;

public class MultimediaInitializer {

    public static boolean initialized = false;

    public static void init(Context context) {
        if (! initialized ) {
            initialized = true;
            NoAlipayFrameworkUtils.initEnv( context );
        }
    }
}
