/*
 * Shows an update prompt, downloads an APK into the external cache and opens the system installer
 * for it. showUpdateDialog builds the dialog and keeps its progress bar, hint view and button row
 * in fields. The confirm button calls startDownload, whose worker thread reports through handler:
 * code 2 for progress, 1 for completion and 3 for failure. handler updates those stored views, so
 * showUpdateDialog must run before a download reports back.
 */
package update

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.FileProvider
import com.mivitro.logassitant.R
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL

class ApkUpdateDialog {
    /**
     * Returns without doing anything when context or httpUrl is null; otherwise all network and
     * file work runs on a new thread, and the outcome reaches the UI only as handler messages.
     */
    fun startDownload(httpUrl: String?) {
        val mContext = context ?: return
        httpUrl ?: return
        Thread {
            try {
                val url = URL(httpUrl)
                val urlConnection = url.openConnection() as HttpURLConnection
                urlConnection.requestMethod = "GET"
                urlConnection.connectTimeout = 5000

                // Only a 200 response counts as success; any other code is reported as failure
                // with message 3.
                val responseCode: Int = urlConnection.responseCode
                if (responseCode == 200) {
                    val contentLength: Int = urlConnection.contentLength
                    val inStream = urlConnection.inputStream
                    if (inStream != null) {
                        // The file takes the text after the last slash as its name, so a URL
                        // ending in a/b/app.apk saves to app.apk, overwriting any earlier file of
                        // that name.
                        apkFile = File(mContext.externalCacheDir, httpUrl.substring(httpUrl.lastIndexOf("/") + 1, httpUrl.length))
                        val fs = FileOutputStream(apkFile)
                        try {



                        val buffer = ByteArray(1024)
                        var length: Int
                        var total = 0
                        while (inStream.read(buffer).also { length = it } != -1) {
                            //写入到文件中
                            total += length
                            fs.write(buffer, 0, length)
                            //计算当前下载进度
                            val progress: Float = total * 1.0f / contentLength
                            val msg: Message = handler.obtainMessage()
                            msg.what = 2
                            msg.arg1 = (progress * 100).toInt()
                            handler.sendMessage(msg)
                        }
                        fs.flush()
                        } catch (e: IOException) {
                            fs.close()
                            apkFile?.delete()
                            throw e
                        } finally {
                            fs.close()
                            inStream.close()
                        }
                        val msg: Message = handler.obtainMessage()
                        msg.what = 1
                        handler.sendMessage(msg)
                    }
                    inStream.close()
                } else {
                    handler.sendEmptyMessage(3)
                }
            } catch (e: MalformedURLException) {
                e.printStackTrace()
                handler.sendEmptyMessage(3)
            } catch (e: IOException) {
                e.printStackTrace()
                handler.sendEmptyMessage(3)
            }
        }.start()
    }


    /**
     * The file is exposed through FileProvider under the authority packageName plus .provider, and
     * the read grant lets the installer open that content URI.
     */
    private fun installApk(file: File?) {
        val mContext = context ?: return
        file ?: return
        val intent = Intent(Intent.ACTION_VIEW)
        intent.setDataAndType(
            FileProvider.getUriForFile(
                mContext,
                mContext.packageName + ".provider",
                file
            ), "application/vnd.android.package-archive"
        )
        //加入标志位
        intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
        mContext.startActivity(intent)
    }


    /**
     * Does nothing while an earlier dialog is still showing, so repeated calls give one dialog.
     */
    fun showUpdateDialog(isForceUpdate: Boolean, url: String?, message: String?, title: String?) {
        val mContext = context ?: return
        if (dialog != null) {
            if (dialog!!.isShowing) {
                return
            }
        }
        val inflate = LayoutInflater.from(mContext)
        val root = inflate.inflate(R.layout.control_update_apk, null) as LinearLayout
        dialog = AlertDialog.Builder(mContext).create()
        dialog?.setCancelable(false)
        // show() comes before setContentView so that the custom layout replaces the content the
        // AlertDialog installs while showing.
        dialog?.show()
        dialog?.window?.setContentView(root)
        dialog?.setCancelable(false)
        dialog?.setCanceledOnTouchOutside(false)
        val dm = mContext.resources.displayMetrics
        val params = dialog?.window?.attributes
        // The width is three quarters of the screen, for example 810 px on a display 1080 px wide.
        params?.width = dm.widthPixels * 3 / 4
        dialog?.window?.attributes = params

        //获取界面上的控件
        val tvTitle = root.findViewById<TextView>(R.id.tvTitle)!!
        val tvMessage = root.findViewById<TextView>(R.id.tvMessage)!!
        val tvConfirm = root.findViewById<TextView>(R.id.tvConfirm)!!
        val tvCancel = root.findViewById<TextView>(R.id.tvCancel)!!
        val llBtn = root.findViewById<LinearLayout>(R.id.ll_btn)!!
        btnLayout = llBtn
        hintView = root.findViewById(R.id.tvHT)
        progressBar = root.findViewById(R.id.prb)

        //根据是否强制更新 选择显示的按钮
        tvCancel.visibility = if (isForceUpdate) View.GONE else View.VISIBLE
        //设置提示标题
        tvTitle.text = title
        tvMessage.text = message
        tvConfirm.text = "更新"
        tvCancel.text = "下次再说"

        tvCancel.setOnClickListener {
            dialog?.dismiss()
        }
        //设置按钮的功能
        tvConfirm.setOnClickListener {
            // Swaps the buttons for the progress bar; in a forced update the hint view stays
            // hidden, so only message 1 starts the install.
            progressBar?.visibility = View.VISIBLE
            hintView?.visibility = if (isForceUpdate) View.GONE else View.VISIBLE
            llBtn.visibility = View.GONE
            startDownload(url)
        }
        // Installs only once message 1 has set the install label; any click also closes the
        // dialog.
        hintView?.setOnClickListener {
            if ("立即安装" == hintView?.text) {
                installApk(apkFile)
            }
            dialog?.dismiss()
        }
    }

    /**
     * Built with the no-argument constructor, so messages are handled on the looper of the thread
     * that constructs this object.
     */
    @SuppressLint("HandlerLeak")
    private val handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                2 -> {
                    val update = msg.arg1
                    progressBar!!.progress = update
                }
                // Completion opens the installer at once and relabels the hint view so the user
                // can start the install again.
                1 -> {
                    installApk(apkFile)
                    try {
                        hintView?.text = "立即安装"
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                // A failed download gives the buttons back, so the update can be tried again.
                3 -> {
                    progressBar?.visibility = View.GONE
                    hintView?.visibility = View.GONE
                    btnLayout?.visibility = View.VISIBLE
                    context?.let { Toast.makeText(it, "下载失败", Toast.LENGTH_SHORT).show() }
                }
                else -> {}
            }
        }
    }

    constructor(mContext: Context?) {
        context = mContext
    }

    /**
     * Set by startDownload and read when message 1 arrives or the hint view is clicked; null until
     * a download gets a 200 response.
     */
    private var apkFile: File? = null
    /**
     * The public methods and installApk return early while this is null.
     */
    var context: Context? = null
    private var dialog: AlertDialog? = null
    private var progressBar: ProgressBar? = null
    private var hintView: TextView? = null
    private var btnLayout: LinearLayout? = null
}
