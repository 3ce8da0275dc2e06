/*
 * Contract a host implements: ad lookups by position and payment requests send their answers back
 * through the supplied Kotlin callback rather than a return value, while ad clicks are only
 * reported.
 */
package com.mivitro.zkpage;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;

public interface ZKPageDelegate {

    void onZKPageReadAds(
            @NotNull ZKAdsPos zkAdsPos,
            @NotNull Function1<? super PageAds,Unit> callback
    );

    void onZKPageClickAds(@NotNull PageAds ads);

    void onZKPageCallPay(
            boolean wakePay,
            @NotNull ZKPageType zkPageType,
            @NotNull ZKPayType zkPayType,
            @NotNull Function1<? super String,Unit> cb
    );

}
