package com.sollator.sdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the air between the phone and the Kailu devices in Bluetooth reach (beneath Robolectric's Bluetooth
 * shadows, where Robolectric hands one static socket per run): a device in reach is reported to the classic
 * discoveries under way under its MAC and to the LE scans under its LE address, and each RFCOMM socket made to its
 * MAC is a fresh one that the device answers. A socket to a device out of reach fails to connect. Used as a shadow of BluetoothDevice (robolectric.properties).
 */
@Implements(BluetoothDevice.class)
public class KailuReach extends ShadowBluetoothDevice {
    private static final Map<String, KailuDevice> devices = new ConcurrentHashMap<>();
    private static final Map<String, String> names = new ConcurrentHashMap<>();
    /** The devices told to each scan under way (a scan callback, or "classic" for the discovery). */
    private static final Map<Object, Set<String>> told = new ConcurrentHashMap<>();
    /** The MACs of the RFCOMM sockets made, in order (a socket to a device out of reach ends in "out of reach"). */
    public static final List<String> links = new CopyOnWriteArrayList<>();

    @RealObject
    private BluetoothDevice self;

    /** The device comes into reach under its MAC and name. */
    public static void reach(String mac, String name, KailuDevice device) {
        devices.put(key(mac), device);
        names.put(key(mac), name);
    }

    /** Reports the devices in reach to the scans under way that have not heard of them. */
    public static void advertise(Context context) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        ShadowBluetoothAdapter air = Shadow.extract(adapter);
        Set<Object> scans = new HashSet<>(air.getLeScanCallbacks());
        if (adapter.isDiscovering()) {
            scans.add("classic");
        }
        told.keySet().retainAll(scans);
        for (Object scan : scans) {
            Set<String> heard = told.computeIfAbsent(scan, k -> new HashSet<>());
            for (String mac : names.keySet()) {
                if (heard.add(mac)) {
                    // A module's LE address is its MAC as a static random address (the top two bits set).
                    String address = scan instanceof BluetoothAdapter.LeScanCallback
                            ? String.format("%02X", Integer.parseInt(mac.substring(0, 2), 16) | 0xC0) + mac.substring(2) : mac;
                    BluetoothDevice device = adapter.getRemoteDevice(address.replaceAll("(..)(?!$)", "$1:"));
                    ((ShadowBluetoothDevice) Shadow.extract(device)).setName(names.get(mac));
                    if (scan instanceof BluetoothAdapter.LeScanCallback) {
                        ((BluetoothAdapter.LeScanCallback) scan).onLeScan(device, -60, new byte[0]);
                    } else {
                        context.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                                .putExtra(BluetoothDevice.EXTRA_RSSI, (short) -60));
                    }
                }
            }
        }
    }

    @Implementation
    @Override
    protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
        BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
        ShadowBluetoothSocket link = Shadow.extract(socket);
        KailuDevice device = devices.get(key(self.getAddress()));
        links.add(self.getAddress() + (device == null ? " out of reach" : ""));
        if (device == null) {
            link.setConnectException(new IOException("no device in reach: " + self.getAddress()));
        } else {
            device.link(link.getOutputStreamSink(), link.getInputStreamFeeder());
        }
        return socket;
    }

    private static String key(String mac) {
        return mac.replace(":", "").toUpperCase();
    }
}
