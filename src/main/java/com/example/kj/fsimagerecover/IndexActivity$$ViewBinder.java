/*
 * Binds and unbinds IndexActivity's user_layout field. bind finds the required view with id
 * user_layout, casts it to RelativeLayout and stores it, and unbind sets the field back to null.
 */
package com.example.kj.fsimagerecover;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

public class IndexActivity$$ViewBinder<T extends IndexActivity> implements ButterKnife.ViewBinder<T> {

  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {

    View view;
    view = finder.findRequiredView(source, R.id.user_layout, "field 'user_layout'");
    target.user_layout = (RelativeLayout) finder.castView(view, R.id.user_layout, "field 'user_layout'");
  }

  @Override public void unbind(T target) {
    target.user_layout = null;
  }
}
