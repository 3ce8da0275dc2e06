/*
 * Declares an empty final class with no fields, methods or constructors.
 */
package com.alipay.mobile.common.fgbg;

public final class FgBgPlaceholder {
}
