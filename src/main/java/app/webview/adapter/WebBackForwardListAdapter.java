/*
 * Takes a snapshot of the SDK's back/forward history as a list of WebHistoryItemAdapter wrappers
 * at construction, while index queries still read the live delegate. getCurrentItem looks up the
 * delegate's current index in that snapshot through c. If the live history later grows, indexes
 * past the snapshot size return null. getSize reports the snapshot size, not the delegate's.
 */
package app.webview.adapter;

import android.graphics.Bitmap;

import com.alipay.mobile.nebula.webview.APWebBackForwardList;
import com.alipay.mobile.nebula.webview.APWebHistoryItem;
import com.alipay.mywebview.sdk.WebBackForwardList;
import com.alipay.mywebview.sdk.WebHistoryItem;

import java.util.ArrayList;
import java.util.List;

public class WebBackForwardListAdapter implements APWebBackForwardList {

    public List<APWebHistoryItem> items;
    public WebBackForwardList delegate;

    public WebBackForwardListAdapter(WebBackForwardList delegate) {

        // The delegate must be non-null here, because its size is read first. Each index from 0 to
        // size-1 is then wrapped in order, so list positions match history indexes.
        int size = delegate.getSize();
        this.delegate = delegate;
        items = new ArrayList<APWebHistoryItem>(size);
        WebHistoryItem item;
        for(int i=0;i<size;i++) {
            item = delegate.getItemAtIndex(i);
            items.add(new WebHistoryItemAdapter(item));
        }

    }

    @Override
    public int getCurrentIndex() {
        if(delegate == null) {
            return -1;
        }
        return delegate.getCurrentIndex();
    }

    @Override
    public APWebHistoryItem getCurrentItem() {
        return c(getCurrentIndex());
    }

    // Returns the history item at the given index, or null if there is none
    @Override
    public APWebHistoryItem c(int index) {
        // An item is returned only when the delegate exists, reports a current item, and the index
        // lies in [0, size). For example, with 3 items, both c(3) and c(-1) return null; -1 is
        // what getCurrentIndex returns when there is no delegate.
        if(delegate != null && delegate.getCurrentItem() != null && index >= 0 && index < items.size())
            return items.get(index);
        return null;
    }

    @Override
    public int getSize() {
        return items.size();
    }

    @Override
    public String toString() {
        return delegate.toString();
    }

    public static class WebHistoryItemAdapter implements APWebHistoryItem{

        public final WebHistoryItem delegate;

        public WebHistoryItemAdapter(WebHistoryItem item) {
            this.delegate = item;
        }

        @Override
        public Bitmap getFavicon() {
            return delegate.getFavicon();
        }

        @Override
        public String getOriginalUrl() {
            return delegate.getOriginalUrl();
        }

        @Override
        public String getTitle() {
            return delegate.getTitle();
        }

        @Override
        public String getUrl() {
            return delegate.getUrl();
        }
    }
}
