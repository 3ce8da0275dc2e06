// Stand-in for the mPaaS long-link sync command.
package com.alipay.mobile.rome.longlinkservice.syncmodel;

public class SyncCommand {
}
