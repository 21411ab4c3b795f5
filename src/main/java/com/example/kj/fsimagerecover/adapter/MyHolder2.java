package com.example.kj.fsimagerecover.adapter;

import android.content.Context;
import android.view.View;

import com.example.kj.fsimagerecover.AppApplication;
import com.example.kj.fsimagerecover.R;
import com.example.kj.fsimagerecover.model.ImageData;
import com.example.kj.fsimagerecover.my_interface.OnRecyclerViewListener;

/**
 * Scan screen cell for path items: shown as My2Holder2 shows them, with the selection overlay
 * shown as MyHolder shows it.
 */
public class MyHolder2 extends My2Holder2 {
    private final View hide_layout;

    public MyHolder2(Context context, View view, OnRecyclerViewListener listener, int recover_type) {
        super(context, view, listener);
        hide_layout = view.findViewById(R.id.hide_layout);
    }

    @Override
    public void bindData(ImageData data) {
        super.bindData(data);
        if (AppApplication.choose_indexs.contains("" + getAdapterPosition())) {
            hide_layout.setVisibility(View.VISIBLE);
        } else {
            hide_layout.setVisibility(View.GONE);
        }
    }
}
