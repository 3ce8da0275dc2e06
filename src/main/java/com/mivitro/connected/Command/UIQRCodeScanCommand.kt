package com.mivitro.connected.Command

import android.content.Intent
import com.mivitro.connected.Presentation.QRCodeScanMaker
import com.mivitro.connected.ServiceRegistry

/**
 * Opens the scanner set up in ServiceRegistry; the scanned text is its result.
 */
class UIQRCodeScanCommand(dependencies: CommandDependencies) : UIPresentedCommand<QRCodeScanMaker>(dependencies) {
    private var scannerColor: Int? = null

    /**
     * The page's colour, which the scanner takes as its theme.
     */
    fun setScanTarget(mode: Int?) {
        scannerColor = mode
    }

    override fun present(closure: (QRCodeScanMaker) -> Unit) {
        val activity = dependencies.makeActivity() ?: return
        val scanner = ServiceRegistry.scannerClass ?: return
        QRCodeScanMaker.listener = closure
        val intent = Intent(activity, scanner.java)
        scannerColor?.let { intent.putExtra("scannerColor", it) }
        activity.startActivity(intent)
    }
}
