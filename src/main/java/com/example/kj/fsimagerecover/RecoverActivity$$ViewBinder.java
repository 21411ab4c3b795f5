package com.example.kj.fsimagerecover;

import android.view.View;

import butterknife.ButterKnife;

import com.example.kj.fsimagerecover.view.XRecyclerView;

/**
 * Finds listview in the inflated view and fails if the layout lacks that id. unbind clears the
 * reference.
 */
public class RecoverActivity$$ViewBinder<T extends RecoverActivity> implements ButterKnife.ViewBinder<T> {

  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {

    View view;
    view = finder.findRequiredView(source, R.id.listview, "field 'recyclerView'");
    target.recyclerView = (XRecyclerView) finder.castView(view, R.id.listview, "field 'recyclerView'");
  }

  @Override public void unbind(T target) {
    target.recyclerView = null;
  }
}
