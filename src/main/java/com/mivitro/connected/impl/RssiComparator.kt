/*
 * Sorts Devices strongest signal first, so rssi -40 comes before -70 because the arguments are
 * swapped.
 */
package com.mivitro.connected.impl

import com.mivitro.connected.Entities.Device
import java.util.Comparator

class RssiComparator : Comparator<Device> {
    override fun compare(o1: Device, o2: Device): Int {
        //降序
        return Integer.compare(o2.rssi, o1.rssi)
    }
}
