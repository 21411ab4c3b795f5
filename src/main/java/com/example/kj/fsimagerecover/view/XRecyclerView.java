/*
 * A RecyclerView with the three standard view constructors and no behaviour of its own. The
 * constructor that takes attributes lets layouts inflate it, and RecoverActivity's binder casts to
 * it.
 */
package com.example.kj.fsimagerecover.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class XRecyclerView extends RecyclerView {
    public XRecyclerView(Context context) {
        super(context);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
