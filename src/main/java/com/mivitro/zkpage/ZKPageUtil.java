/*
 * Declares an empty final class with no members.
 */
package com.mivitro.zkpage;

public final class ZKPageUtil {
}
