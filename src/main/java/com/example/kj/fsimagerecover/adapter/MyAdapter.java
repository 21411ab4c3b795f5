/*
 * Feeds a RecyclerView from its own list of ImageData and picks the holder by each item's type.
 * Type 1 items are bound by MyHolder and type 2 items by MyHolder2, both inflated from the same
 * item layout. The update overloads either append one item, refresh one position or replace the
 * whole list, and each sends the matching change notification. The context, listener and
 * recover_type are passed unchanged to every holder it creates.
 */
package com.example.kj.fsimagerecover.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.kj.fsimagerecover.R;
import com.example.kj.fsimagerecover.model.ImageData;
import com.example.kj.fsimagerecover.my_interface.OnRecyclerViewListener;

import java.util.ArrayList;
import java.util.List;

public class MyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The field is final, so the reference never changes. update(List) refills it instead of
     * replacing it, so a caller holding getList() sees the current contents.
     */
    private final List<ImageData> list = new ArrayList<>();
    public static final int ITEM_TYPE_CONTENT1 = 1;
    public static final int ITEM_TYPE_CONTENT2 = 2;
    private int itemPosition = 0;
    private Context mContext;
    private int recover_type;
    private OnRecyclerViewListener mListener;

    public MyAdapter(Context context, OnRecyclerViewListener listener,int recover_type) {
        mContext =context;
        mListener = listener;
        this.recover_type = recover_type;
    }

    //添加一条数据并通知插入了最后一项
    public void update(ImageData val) {
        list.add(val);
        // The new item sits at index size-1, so only that slot is announced and no other row is
        // rebound.
        notifyItemInserted(list.size() - 1);
    }


    /*
    * 更新局部界面，只刷新position这一项
    * */
    public void update(int position){
        notifyItemChanged(position);
    }


    /*
    * 更新全部界面，加入一个list值，当有值传回时就更新
    * */
    public void update(List<ImageData> list){

        // Clear then addAll copies the caller's elements in, so later changes to the argument list
        // do not reach the adapter.
        this.list.clear();
        this.list.addAll(list);
        //更新
        notifyDataSetChanged();
    }

    //返回一个list,装有data的list
    public List<ImageData> getList() {
        // This is the adapter's own list, not a copy, and changes made through it send no
        // notification.
        return list;
    }

    public ImageData getItem(int p){
        return list.get(p);
    }
    //viewType有两种：1和2
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.i("viewType",String.valueOf(viewType));
        if (viewType == ITEM_TYPE_CONTENT1) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item, parent, false);
            return new MyHolder(mContext, view, mListener,recover_type);
        }

        if (viewType == ITEM_TYPE_CONTENT2) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item, parent, false);
            return new MyHolder2(mContext,view,mListener,recover_type);
        }
        // Reached only for a view type other than 1 or 2, and getItemViewType produces 0 for those
        // items.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolders, int position) {
        if(viewHolders instanceof MyHolder){
            ((MyHolder)viewHolders).bindData(list.get(position));
        }
        if(viewHolders instanceof MyHolder2){
            ((MyHolder2)viewHolders).bindData(list.get(position));
        }
    }


    @Override
    public int getItemViewType(int position) {


        // Type 1 items go to MyHolder, which casts their data to byte[].
        if (list.get(position).getType() == 1)
            return ITEM_TYPE_CONTENT1;



        if (list.get(position).getType() == 2)
            return ITEM_TYPE_CONTENT2;
        return 0;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
