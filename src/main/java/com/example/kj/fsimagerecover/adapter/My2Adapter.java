/*
 * Holds recovered items in a list that only grows, and binds each one to a My2Holder2 inflated
 * from R.layout.item. Every holder gets the same click listener.
 */
package com.example.kj.fsimagerecover.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.example.kj.fsimagerecover.R;
import com.example.kj.fsimagerecover.model.ImageData;
import com.example.kj.fsimagerecover.my_interface.OnRecyclerViewListener;

import java.util.ArrayList;
import java.util.List;

/**
 * List of recovered files, each shown by a My2Holder2 cell.
 */
public class My2Adapter extends RecyclerView.Adapter<My2Holder2> {

    private final List<ImageData> list = new ArrayList<>();
    private Context mContext;
    private OnRecyclerViewListener mListener;

    public My2Adapter(Context context, OnRecyclerViewListener listener) {
        mContext = context;
        mListener = listener;
    }

    //添加一条数据并刷新
    public void update(ImageData val) {
        list.add(val);
        // After the add the new item sits at size minus one, so the third item notifies position 2
        // and earlier cells are not rebound.
        notifyItemInserted(list.size() - 1);
    }

    public ImageData getItem(int p) {
        // A position outside 0 to getItemCount() minus 1 throws IndexOutOfBoundsException.
        return list.get(p);
    }

    @Override
    public My2Holder2 onCreateViewHolder(ViewGroup parent, int viewType) {
        return new My2Holder2(mContext, LayoutInflater.from(mContext).inflate(R.layout.item, parent, false), mListener);
    }

    @Override
    public void onBindViewHolder(My2Holder2 holder, int position) {
        holder.bindData(list.get(position));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
