/*
 * Wires a CategoryButtonAdapter row holder to its views, and unbind later drops those references.
 * ButterKnife.bind, called in the holder's constructor, finds this class by the holder's binary
 * name plus "_ViewBinding".
 */
package com.obvono.learningtools.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obvono.learningtools.R;


public class CategoryButtonAdapter$ViewHolder_ViewBinding implements Unbinder {
  public CategoryButtonAdapter.ViewHolder target;

  public CategoryButtonAdapter$ViewHolder_ViewBinding(CategoryButtonAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Each lookup throws if the id is absent or the view has another type, and the quoted field
    // name goes into that error.
    target.categoryText = Utils.findRequiredViewAsType(source, R.id.category_button, "field 'categoryText'", TextView.class);
    target.categoryImage = Utils.findRequiredViewAsType(source, R.id.category_image, "field 'categoryImage'", ImageView.class);
  }

  @Override
  public void unbind() {
    CategoryButtonAdapter.ViewHolder target = this.target;
    // A second unbind fails here because the first one cleared the stored holder.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    this.target = null;

    target.categoryText = null;
    target.categoryImage = null;
  }
}
