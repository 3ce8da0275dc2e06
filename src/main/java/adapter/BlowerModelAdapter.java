/*
 * Passes each blower mode's name, duration text and price from BlowerModelInfo to ModelAdapter,
 * which does the formatting and the highlight.
 */
package adapter;

import android.content.Context;

import com.sollator.sdk.databean.BlowerModelInfo;

/**
 * The blower's modes in the select-model grid.
 */
public class BlowerModelAdapter extends ModelAdapter<BlowerModelInfo> {

    public BlowerModelAdapter(Context context) {
        super(context);
    }

    @Override
    protected String typeName(BlowerModelInfo model) {
        return model.getTypeName();
    }

    @Override
    protected String times(BlowerModelInfo model) {
        // ModelAdapter parses this as whole seconds and shows it divided by 60.
        return model.getTimes();
    }

    @Override
    protected int money(BlowerModelInfo model) {
        return model.getMoney();
    }
}
