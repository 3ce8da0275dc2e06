// Stand-in for the mPaaS class marker (com.alipay.mobile.framework.MpaasClassInfo): a build-time annotation that
// records which bundle, export jar, level and product a class belongs to.
package com.alipay.mobile.framework;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface MpaasClassInfo {
    String BundleName() default "";

    String ExportJarName() default "";

    String Level() default "";

    String Product() default "";
}
