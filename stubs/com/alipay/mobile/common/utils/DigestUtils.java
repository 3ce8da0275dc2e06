// Stand-in for the mPaaS common utils: a file's MD5 as lower-case hex (null if unreadable).
package com.alipay.mobile.common.utils;

import com.alipay.mobile.quinox.security.Md5Verifier;

import java.io.File;

public class DigestUtils {
    public static String md5(File file) { return Md5Verifier.genFileMd5sum(file); }
}
