/* Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk): WeChat itself can't be had here; see IWXAPI. */
package com.tencent.mm.opensdk.modelmsg;

public class WXMediaMessage {
    public String title;
    public String description;
    public String messageExt;
}
