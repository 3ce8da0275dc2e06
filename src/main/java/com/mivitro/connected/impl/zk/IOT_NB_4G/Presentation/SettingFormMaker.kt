/*
 * Shows a settings dialog whose layout is chosen from the device type in data, then binds each
 * entry of data["settings"] to the view tagged with that entry's key. Each entry is a mutable
 * field map holding val and, for text inputs, min and max. onViewCreated copies val into a
 * RadioGroup or EditText, and handleClick copies the user's input back into the same maps. If
 * validateSettings passes, the map is stored in data and passed to completion inside
 * SuccessResult, and the dialog closes. A key whose tagged view is missing or of another type is
 * left unchanged in both directions.
 */
package com.mivitro.connected.impl.zk.IOT_NB_4G.Presentation

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.TextView
import com.mivitro.connected.Entities.SuccessResult
import com.mivitro.connected.Presentation.BaseDialogMaker
import com.mivitro.connected.impl.zk.APIService.validateSettings
import com.mivitro.connected.impl.zk.DeviceType
import com.mivitro.logassitant.R

class SettingFormMaker : BaseDialogMaker() {
    /**
     * This holds the field maps loaded in onViewCreated, and handleClick writes val into them in
     * place.
     */
    var settings: Map<String, MutableMap<String, Any>> = mapOf()

    private val clickListener = View.OnClickListener { v ->
        handleClick(v)
    }

    private fun handleClick(v: View) {
        when (v.id) {
            R.id.button -> {
                settings.forEach { (key, fields) ->
                    val tagged = view?.findViewWithTag<View>(key)
                    if (tagged is RadioGroup) {
                        // jl maps to "2", and any other state maps to "1", including no selection.
                        // This mirrors the load rule in onViewCreated.
                        fields["val"] = if (tagged.checkedRadioButtonId == R.id.jl) "2" else "1"
                    } else if (tagged is EditText) {
                        fields["val"] = tagged.text.toString()
                    }
                }

                // If validateSettings returns true, the dialog stays open and data["settings"] is
                // not reassigned. The val fields still hold the new input, because they were
                // changed in place above.
                if (validateSettings(dependencies, settings)) return
                data["settings"] = settings
                completion?.invoke(SuccessResult(data))
                dismiss()
            }
            R.id.tvClose -> {
                dismiss()
            }
        }
    }

    private fun handleCheckedChange(group: RadioGroup, checkedId: Int) {
        // Relabels tv6 to match the chosen radio button. This runs on every change and once during
        // setup.
        requireView().findViewById<TextView>(R.id.tv6)!!.text = if (checkedId == R.id.jl) "脉冲：" else "秒："
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // A missing type becomes 0, and a raw value that maps to no type falls back to
        // DeviceType.none. Both cases select the generic layout.
        val type = DeviceType.fromRawValue(data["type"]?.toString()?.toInt() ?: 0) ?: DeviceType.none
        val layout = if (type == DeviceType.wash) {
            R.layout.dialog_setting_wash_tip
        } else if (type == DeviceType.dryer) {
            R.layout.dialog_setting_dryer_tip
        } else if (type == DeviceType.drink) {
            R.layout.dialog_setting_drink_tip
        } else if (type == DeviceType.wind) {
            R.layout.dialog_setting_wind_tip
        } else {
            R.layout.dialog_setting_tip
        }

        return inflater.inflate(layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // An absent or non-map settings value gives an empty map. In that case no fields are
        // bound, and confirm stores the empty map.
        settings = data["settings"] as? Map<String, MutableMap<String, Any>> ?: mapOf()
        settings.forEach { (key, fields) ->
            val tagged = view.findViewWithTag<View>(key)
            // A val of 2 selects jl when the layout has it, otherwise js. On a layout without jl,
            // a saved 2 therefore comes back as "1" after confirm.
            if (tagged is RadioGroup) {
                // Layouts without a jl option fall back to js
                tagged.check(if (fields["val"].toString().toInt() == 2) R.id.jl.takeIf { view.findViewById<View>(it) != null } ?: R.id.js else R.id.js)
            } else if (tagged is EditText) {
                tagged.setText(fields["val"]?.toString())
                // The hint shows the min-max range, and a missing bound appears as "null".
                tagged.hint = "范围${fields["min"]?.toString()}-${fields["max"]?.toString()}"
            }
        }

        view.findViewById<Button>(R.id.button)!!.setOnClickListener(clickListener)
        view.findViewById<TextView>(R.id.tvClose)!!.setOnClickListener(clickListener)
        // rg is optional, so layouts without it skip the tv6 label logic entirely.
        view.findViewById<RadioGroup>(R.id.rg)?.let { rg ->
            rg.setOnCheckedChangeListener { group, checkedId ->
                handleCheckedChange(group, checkedId)
            }
            // Setting the listener does not fire it for the current selection, so this direct call
            // gives tv6 its correct starting label.
            handleCheckedChange(rg, rg.checkedRadioButtonId)
        }
    }
}
