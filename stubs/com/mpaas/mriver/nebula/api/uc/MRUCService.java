/*
 * Stand-in for Mriver's UC/MYWeb kernel service flag: whether the kernel is ready for mini app pages.
 */
package com.mpaas.mriver.nebula.api.uc;

public class MRUCService {
    public static volatile boolean ucReady;
}
