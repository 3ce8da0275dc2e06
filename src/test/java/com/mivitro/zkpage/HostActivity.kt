package com.mivitro.zkpage

import androidx.fragment.app.FragmentActivity

/**
 * Stands where the app's MainActivity stands: the Activity that implements ZKPageDelegate and
 * hands the pages ads and trade numbers, here recording what the pages ask.
 */
class HostActivity : FragmentActivity(), ZKPageDelegate {
    val adsAsked = mutableListOf<Pair<ZKAdsPos, (PageAds) -> Unit>>()
    val clicked = mutableListOf<PageAds>()
    val payCalls = mutableListOf<Triple<Boolean, ZKPayType, (String) -> Unit>>()

    override fun onZKPageReadAds(zkAdsPos: ZKAdsPos, callback: Function1<PageAds, Unit>) {
        adsAsked.add(zkAdsPos to { ads: PageAds -> callback(ads) })
    }

    override fun onZKPageClickAds(ads: PageAds) {
        clicked.add(ads)
    }

    override fun onZKPageCallPay(wakePay: Boolean, zkPageType: ZKPageType, zkPayType: ZKPayType, cb: Function1<String, Unit>) {
        payCalls.add(Triple(wakePay, zkPayType, { tradeNo: String -> cb(tradeNo) }))
    }
}
