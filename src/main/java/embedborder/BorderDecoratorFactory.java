package embedborder;

import android.content.Context;
import android.graphics.Color;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.nebula.util.H5DimensionUtil;
import com.alipay.mobile.nebula.util.H5Utils;

/**
 * Builds a BorderDecorator from a page's border config: borderWidth and borderRadius in dp, borderColor and
 * backgroundColor as CSS colors ("#rrggbb"); a missing or unreadable border color is the given default.
 */
public class BorderDecoratorFactory {

    public static BorderDecorator create(Context context, JSONObject config, int defaultBorderColor) {
        float width = H5DimensionUtil.dip2px(context, H5Utils.parseFloat(config.getString("borderWidth")));
        float radius = H5DimensionUtil.dip2px(context, H5Utils.parseFloat(config.getString("borderRadius")));
        return new BorderDecorator(color(config.getString("backgroundColor"), Color.TRANSPARENT),
                color(config.getString("borderColor"), defaultBorderColor), width, radius);
    }

    private static int color(String value, int def) {
        try {
            return value == null ? def : Color.parseColor(value);
        } catch (IllegalArgumentException e) {
            return def;
        }
    }
}
