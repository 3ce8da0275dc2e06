/*
 * Caches a row's child views in a SparseArray stored as that view's tag, so repeated lookups of
 * the same id skip findViewById; the holder itself only hands its view to RecyclerView.ViewHolder.
 */
package com.sollator.sdk.adapter;

import android.util.SparseArray;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 一般使用时通用的 ViewHolder 类
 */
public class ViewHolder extends RecyclerView.ViewHolder{
    //通过 id 获取 view,并 save to SparseArray
    public static <T> T getViewById(View view, int id) {
        Object tag = view.getTag();
        SparseArray<View> viewArrayHolder;
        //如果进入复用 item 了那么就不用new SparseArray
        if (tag == null) {
            viewArrayHolder = new SparseArray<>();
            view.setTag(viewArrayHolder);
        } else {
            // Assumes any existing tag is this cache; a view tagged with another object makes this
            // cast throw ClassCastException.
            viewArrayHolder = (SparseArray<View>) tag;
        }

        View child = viewArrayHolder.get(id);
        if (child == null) {
            child = view.findViewById(id);
            // A null result is stored too, but get returns null for it, so findViewById runs again
            // on the next call.
            viewArrayHolder.put(id, child);
        }

        return (T) child;
    }

    //在构造函数中完成itemView的初始化
    public ViewHolder(View view) {
        super(view);
    }
}
