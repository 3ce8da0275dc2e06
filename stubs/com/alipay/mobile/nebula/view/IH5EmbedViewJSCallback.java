/*
 * Stand-in for the Nebula container's embed view JS callback: the app calls none of its members.
 */
package com.alipay.mobile.nebula.view;

public interface IH5EmbedViewJSCallback {
}
