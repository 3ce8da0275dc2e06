/*
 * Wires implementation classes into ServiceRegistry. init registers the networking, BLE service,
 * progress HUD and scanner classes, then stores the user-data provider and the host.
 * ConnectionInitializer.configure only forwards its arguments to init.
 */
package com.mivitro.connected.impl

import com.mivitro.connected.ServiceRegistry

class ConnectionSetup {
	/**
	 * The set-up step an SDK flavour (ZkConfig.initialize) extends.
	 */
	object ConnectionInitializer {
		fun configure(host: String, userData: () -> List<Any>) = init(host, userData)
	}

	companion object {
		@JvmStatic
		fun init(host: String, userData: () -> List<Any>) {
			ServiceRegistry.setNetworkingClass(INetworking::class)
			ServiceRegistry.setBleServiceClass(IBLEService::class)
			ServiceRegistry.setProgressHudClass(IProgressHUD::class)
			ServiceRegistry.setScannerClass(QRCodeScanActivity::class)

			ServiceRegistry.setUserData(userData)
			ServiceRegistry.setHost(host)
		}
	}
}
