/*
 * Holds an ad's image, a map of extra data and its position, with a static factory for Java
 * callers.
 */
package com.mivitro.zkpage

import kotlin.jvm.JvmStatic

class PageAds(val img: String,val dic: Map<*, *>,val pos: ZKAdsPos){
    companion object {
        @JvmStatic
        fun create(img: String,dic: Map<*, *>,pos: ZKAdsPos): PageAds {
            return PageAds(img,dic,pos)
        }
    }
}
