/*
 * Turns each incoming frame into a decode message sent to the target returned by a.a(), after
 * logging the request time.
 */
package com.huawei.hms.scankit;

public class B implements com.huawei.hms.scankit.p.e_2.d_2 {
  private m_2 a;

  public B(m_2 handlerHolder) {
    this.a = handlerHolder;
  }

  @Override
  public void a(byte[] frame) {
    com.huawei.hms.scankit.util.a_2.a("scan-time", "request frame time:" + System.currentTimeMillis());
    a.a().obtainMessage(R.id.scankit_decode, frame).sendToTarget();
  }
}
