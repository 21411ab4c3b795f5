/*
 * Holds one grid cell that shows an image from in-memory bytes as a thumbnail with its size text.
 * The cell is marked as chosen when its position appears in AppApplication.choose_indexs. The
 * image height is a quarter of the screen width. Taps and long presses report the current adapter
 * position to the listener given at construction.
 */
package com.example.kj.fsimagerecover.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.kj.fsimagerecover.AppApplication;
import com.example.kj.fsimagerecover.R;
import com.example.kj.fsimagerecover.Utils;
import com.example.kj.fsimagerecover.model.ImageData;
import com.example.kj.fsimagerecover.my_interface.OnRecyclerViewListener;
import com.qxq.utils.QxqUtils;

public class MyHolder extends RecyclerView.ViewHolder {
    public ImageView imageView;
    public TextView size;
    public RelativeLayout layout;
    private Context mContext;
    private RelativeLayout hide_layout;
    private int w = 0;
    private int recover_type;
    private OnRecyclerViewListener mListener;

    //构造方法，初始化view


    public MyHolder(Context context, View view, OnRecyclerViewListener listener,int recover_type) {
        //把RecyclerView.holder得到的view给到我们所加载的view中。
        super(view);
        this.recover_type = recover_type;
        mContext = context;
        mListener = listener;
        imageView = view.findViewById(R.id.image);
        // Height w is a quarter of the screen width. The same params instance then sizes
        // hide_layout too, so the overlay matches the image height.
        w = QxqUtils.getWidth(context)/4;
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        params.height =w;
        imageView.setLayoutParams(params);
        size = view.findViewById(R.id.size);
        layout= view.findViewById(R.id.layout);
        hide_layout= view.findViewById(R.id.hide_layout);
        hide_layout.setLayoutParams(params);

    }



    public void bindData(final ImageData imageData){
        // data must hold a byte[], or this throws ClassCastException. Glide decodes the bytes at
        // Utils.px2dip(500) in each dimension, and the transparent placeholder and error leave the
        // cell blank while loading or after a failure.
        byte[] b =  (byte[]) imageData.getData();
        Glide
                .with(mContext)
                .load(b)
                .override(Utils.px2dip(500), Utils.px2dip(500))
                .placeholder(R.color.transparent)
                .error(R.color.transparent).into(imageView);
        size.setText(getImageSize(imageData.getSize()));


        // Chosen positions are stored as strings, so position 7 is looked up as "7". The overlay
        // is set both ways on every bind because a recycled cell may still show it from its
        // previous item.
        if(AppApplication.choose_indexs.contains(""+getAdapterPosition())){
            hide_layout.setVisibility(View.VISIBLE);
        }else{
            hide_layout.setVisibility(View.GONE);
        }
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the event happens, not captured at bind time.
                mListener.onItemClick(getAdapterPosition());
            }
        });
        layout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                //这里得到的是位置的index（索引）
                mListener.onItemLongClick(getAdapterPosition());
                return false;
            }
        });
    }
    //获取图片大小 KB 或者 MB
    private String getImageSize(long size){
        // Uses the same truncating division: 2,048,000 bytes is 2000 KB, shown as "1MB".
        long kb = size/1024;

        if(kb>=1024){
            return (kb/1024) +"MB";
        }else{
            return kb+"KB";
        }

    }
}
