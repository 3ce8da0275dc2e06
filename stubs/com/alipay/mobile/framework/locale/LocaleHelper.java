// Stand-in for the mPaaS framework's LocaleHelper: the current locale as "lang-COUNTRY".
package com.alipay.mobile.framework.locale;

import java.util.Locale;

public class LocaleHelper {
    private static final LocaleHelper INSTANCE = new LocaleHelper();

    public static LocaleHelper getInstance() { return INSTANCE; }

    public String getAlipayLocaleDes() { return Locale.getDefault().toLanguageTag(); }
}
