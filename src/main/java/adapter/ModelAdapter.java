/*
 * Shows device modes in a grid and tracks which one is highlighted; subclasses only supply each
 * mode's name, duration text and price, and getView formats them the same way for every device
 * kind. setData replaces the list and clears the selection, while setSelectedPosition only stores
 * the index, so the caller must refresh the view for the highlight to move.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sollator.sdk.R;
import com.sollator.sdk.adapter.ViewHolder;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The modes of a select-model grid: name, price and minutes; the selected one (-1 = none) is highlighted. Each kind
 * of device reads its own mode bean.
 */
public abstract class ModelAdapter<T> extends BaseAdapter {
    private final Context context;
    private List<T> data = new ArrayList<>();
    /**
     * -1 matches no row, so nothing is highlighted; getView compares it with each row's position.
     */
    private int selectedPosition = -1;

    protected ModelAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<T> data) {
        this.data = data == null ? new ArrayList<>() : data;
        // The old index could point past the new list or at a different mode, so it is cleared.
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_model, parent, false);
        }
        T model = data.get(position);
        TextView name = ViewHolder.getViewById(convertView, R.id.item_model_name_tv);
        TextView price = ViewHolder.getViewById(convertView, R.id.item_model_price_tv);
        name.setText(typeName(model));
        // Stays 0 when times is not a whole number, so the row shows 0 minutes instead of failing;
        // e.g. "150" gives 2, because integer division drops the remaining 30 seconds.
        int minutes = 0;
        try {
            minutes = Integer.parseInt(times(model)) / 60;
        } catch (NumberFormatException ignored) {
        }
        // money is read as thousandths of a yuan, so 2500 shows as "2.50元/" followed by the
        // minutes.
        price.setText(new DecimalFormat("0.00").format(money(model) / 1000.0) + "元/" + minutes + "分钟");
        convertView.setSelected(position == selectedPosition);
        // Both the selected state and the background are set on every bind, because a recycled
        // convertView could still carry another row's highlight.
        convertView.setBackgroundResource(position == selectedPosition ? R.drawable.shape_model_selected : R.drawable.shape_model_normal);
        return convertView;
    }

    protected abstract String typeName(T model);

    protected abstract String times(T model);

    protected abstract int money(T model);
}
