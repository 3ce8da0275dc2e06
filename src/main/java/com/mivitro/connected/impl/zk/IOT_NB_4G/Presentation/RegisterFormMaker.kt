/*
 * Shows a register dialog that fills its fields from the inherited data map and writes the edited
 * values back into that same map. onViewCreated reads sn, nbid, name, backup and nbFlag, then
 * attaches one shared click listener to the confirm button and the close text. On confirm,
 * handleClick checks both text fields, stores name, backup and nbFlag, passes data inside
 * SuccessResult to completion, and dismisses. The close text dismisses without changing data.
 */
package com.mivitro.connected.impl.zk.IOT_NB_4G.Presentation

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.TextView
import com.mivitro.connected.Entities.SuccessResult
import com.mivitro.connected.Presentation.BaseDialogMaker
import com.mivitro.logassitant.R

class RegisterFormMaker : BaseDialogMaker() {

    private val clickListener = View.OnClickListener { v ->
        handleClick(v)
    }

    private fun handleClick(v: View) {
        when (v.id) {
            R.id.button -> {
                // The fields are read from the live view at click time, so edits made after
                // onViewCreated are picked up.
                val deviceName = requireView().findViewById<EditText>(R.id.et_deviceName)!!.text.toString()
                val reserve = requireView().findViewById<EditText>(R.id.et_reserve)!!.text.toString()
                // An empty name shows a HUD message and returns before anything is written to
                // data, which leaves the dialog open. The reserve check below works the same way.
                if (TextUtils.isEmpty(deviceName)) {
                    dependencies?.makeDelayHUD("设备名称不能为空！")
                    return
                }
                if (TextUtils.isEmpty(reserve)) {
                    dependencies?.makeDelayHUD("备用字段不能为空！")
                    return
                }
                val rg = requireView().findViewById<RadioGroup>(R.id.rg)!!
                // Any checked button other than lt stores "0", including no selection (-1).
                data["nbFlag"] = if (rg.checkedRadioButtonId == R.id.lt) "1" else "0"

                data["name"] = deviceName
                data["backup"] = reserve

                // completion receives the same data map that the lines above just updated.
                completion?.invoke(SuccessResult(data))
                dismiss()
            }
            R.id.tvClose -> {
                dismiss()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The window background is made transparent so only the layout's own drawing is visible.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return inflater.inflate(R.layout.dialog_register_tip, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing sn or nbid is shown as an empty value, not as "null".
        view.findViewById<TextView>(R.id.tv_SN)!!.text = "SN：${data.get("sn") ?: ""}"
        view.findViewById<TextView>(R.id.tv_IMEI)!!.text = "IMEI：${data["nbid"] ?: ""}"

        view.findViewById<EditText>(R.id.et_deviceName)!!.setText(data["name"]?.toString())
        view.findViewById<EditText>(R.id.et_reserve)!!.setText(data["backup"]?.toString())
        try {
            // A missing nbFlag becomes the string "null", which fails toInt and is caught, so the
            // group keeps its layout default. A value of 1 checks lt, and any other number checks
            // dx.
            val value = data["nbFlag"].toString().toInt()
            view.findViewById<RadioGroup>(R.id.rg)!!.check(if (value == 1) R.id.lt else R.id.dx)
        } catch (e: NumberFormatException) {
            e.printStackTrace()
        }

        view.findViewById<Button>(R.id.button)!!.setOnClickListener(clickListener)
        view.findViewById<TextView>(R.id.tvClose)!!.setOnClickListener(clickListener)
    }
}
