package com.example.kj.fsimagerecover;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

/**
 * Finds image and shuiyin in the inflated view and fails if the layout lacks either id. unbind
 * clears the references.
 */
public class ShowImageActivity$$ViewBinder<T extends ShowImageActivity> implements ButterKnife.ViewBinder<T> {

  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {

    View view;
    view = finder.findRequiredView(source, R.id.image, "field 'imageView'");
    target.imageView = (ImageView) finder.castView(view, R.id.image, "field 'imageView'");
    view = finder.findRequiredView(source, R.id.shuiyin, "field 'shuiyin'");
    target.shuiyin = (ImageView) finder.castView(view, R.id.shuiyin, "field 'shuiyin'");
  }

  @Override public void unbind(T target) {
    target.imageView = null;
    target.shuiyin = null;
  }
}
