// Stand-in for the mPaaS cache-clean config (JSON): the cleaners to run.
package com.alipay.mobile.common.cleancache.impl;

import java.util.List;

public class CacheClean {
    public List<CleanInfo> cleanInfos;
}
