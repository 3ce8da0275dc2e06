/*
 * Lists found devices with a name and a location joined from three name parts, and marks any
 * device whose MAC appears in the saved last-used record for the current user. The list may be
 * null, which shows as empty, and setDeviceList swaps it. A tap on a row sends message 998
 * carrying that row's DeviceInfo to the given handler.
 */
package app.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sollator.sdk.R;
import com.sollator.sdk.adapter.ViewHolder;
import com.sollator.sdk.databean.DeviceInfo;

import java.util.ArrayList;

import helper.AccountHelper;

/**
 * The devices found by the search: name and place, a mark on the one last used; a tap hands the device to the
 * page's handler (what 998, obj the DeviceInfo).
 */
public class DeviceListAdapter extends BaseAdapter {
    private final Context context;
    /**
     * The caller's list is kept as is, not copied; null counts as zero rows in getCount.
     */
    private ArrayList<DeviceInfo> devices;
    private final Handler handler;
    private final SharedPreferences prefs;

    public DeviceListAdapter(Context context, ArrayList<DeviceInfo> devices, Handler handler, SharedPreferences prefs) {
        this.context = context;
        this.devices = devices;
        this.handler = handler;
        this.prefs = prefs;
    }

    public void setDeviceList(ArrayList<DeviceInfo> devices) {
        this.devices = devices;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return devices == null ? 0 : devices.size();
    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_device, parent, false);
        }
        final DeviceInfo device = devices.get(position);
        TextView name = ViewHolder.getViewById(convertView, R.id.item_device_name_tv);
        TextView place = ViewHolder.getViewById(convertView, R.id.item_device_location_tv);
        TextView mark = ViewHolder.getViewById(convertView, R.id.item_device_last_tv);
        name.setText(device.DevName);
        // Null parts are skipped, and the parts are joined with no separator.
        place.setText((device.LDName == null ? "" : device.LDName) + (device.LCName == null ? "" : device.LCName)
                + (device.FJName == null ? "" : device.FJName));
        // The key ends with the user key, so each account has its own record; with no record the
        // value is "", and no row is marked.
        String last = prefs.getString("last_use_device" + AccountHelper.getUserKey(prefs), "");
        // The MAC must appear wrapped in double quotes, so a MAC that is only part of another
        // stored value does not match; a row with no MAC is never marked.
        mark.setVisibility(device.devMac != null && last.contains("\"" + device.devMac + "\"") ? View.VISIBLE : View.GONE);
        // A new listener is set on each bind, so a recycled view sends the device it shows now.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message.obtain(handler, 998, device).sendToTarget();
            }
        });
        return convertView;
    }
}
