// Stand-in for the mPaaS transport core's Oppo (Olk) score callback interface (OlkScoreCb).
package com.alipay.mobile.common.transport.utils.vendors.olk;

import android.net.Network;

public interface OlkScoreCb {
    void onPreLoadChange(boolean enable, int beforeEnter, int beforeExit);

    void onScoreChange(Network network, int score);
}
