/*
 * Passes each washer mode's name, duration text and price from WashingModelInfo to ModelAdapter,
 * which does the formatting and the highlight.
 */
package adapter;

import android.content.Context;

import com.sollator.sdk.databean.WashingModelInfo;

/**
 * The washer's modes in the select-model grid.
 */
public class WashingModelAdapter extends ModelAdapter<WashingModelInfo> {

    public WashingModelAdapter(Context context) {
        super(context);
    }

    @Override
    protected String typeName(WashingModelInfo model) {
        return model.getTypeName();
    }

    @Override
    protected String times(WashingModelInfo model) {
        // ModelAdapter parses this as whole seconds and shows it divided by 60.
        return model.getTimes();
    }

    @Override
    protected int money(WashingModelInfo model) {
        return model.getMoney();
    }
}
