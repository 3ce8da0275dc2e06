/*
 * Adapts a list of Device entries to list rows that show each device's raw name, MAC and signal
 * strength as text, using the position as the item id.
 */
package com.mivitro.connected.Presentation

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.mivitro.connected.Entities.Device
import com.mivitro.logassitant.R

class DeviceAdapter(var context: Context?, var devices: List<Device>) : BaseAdapter() {
    override fun getCount() = devices.size
    override fun getItem(position: Int): Any = devices[position]
    override fun getItemId(position: Int) = position.toLong()
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Reuses a recycled row when one is given, otherwise inflates device_list_item; every row
        // must contain text1, text2 and text3 or the !! calls throw.
        val view: View = convertView ?: LayoutInflater.from(context).inflate(R.layout.device_list_item, parent, false)
        val text1 = view.findViewById<TextView>(R.id.text1)!!
        val text2 = view.findViewById<TextView>(R.id.text2)!!
        val text3 = view.findViewById<TextView>(R.id.text3)!!
        val device = devices[position]
        text1.text = device.rawName
        text2.text = device.mac
        text3.text = device.rssi.toString()
        return view
    }
}
