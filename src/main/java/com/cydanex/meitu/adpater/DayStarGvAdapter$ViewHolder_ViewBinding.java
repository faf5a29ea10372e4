/*
 * Binds the seven view fields of a DayStarGvAdapter.ViewHolder to child views of an inflated item
 * layout, and later clears them. The constructor looks up each field's view by id in source, and
 * unbind nulls the same fields; a binding can be unbound only once.
 */
package com.cydanex.meitu.adpater;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cydanex.meitu.R;
import com.cydanex.meitu.view.MyCornerImageView;

public class DayStarGvAdapter$ViewHolder_ViewBinding implements Unbinder {
  private DayStarGvAdapter.ViewHolder target;

  @UiThread
  public DayStarGvAdapter$ViewHolder_ViewBinding(DayStarGvAdapter.ViewHolder target, View source) {
    this.target = target;

    // Each lookup fails at once if the id is absent or the view has another type, and the quoted
    // text names the field in that error.
    target.iv = Utils.findRequiredViewAsType(source, R.id.iv, "field 'iv'", MyCornerImageView.class);
    target.ivActiveLogo = Utils.findRequiredViewAsType(source, R.id.iv_active_logo, "field 'ivActiveLogo'", ImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.tvAuthorName = Utils.findRequiredViewAsType(source, R.id.tv_authorName, "field 'tvAuthorName'", TextView.class);
    target.ivCollection = Utils.findRequiredViewAsType(source, R.id.iv_collection, "field 'ivCollection'", ImageView.class);
    target.tvNum = Utils.findRequiredViewAsType(source, R.id.tv_num, "field 'tvNum'", TextView.class);
    target.userImg = Utils.findRequiredViewAsType(source, R.id.user_img, "field 'userImg'", MyCornerImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DayStarGvAdapter.ViewHolder target = this.target;
    // A second call finds target already null and throws, so unbind cannot run twice; the local
    // copy still lets the fields below be cleared after the reference is dropped.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every field releases the holder's hold on the item's views.
    target.iv = null;
    target.ivActiveLogo = null;
    target.tvName = null;
    target.tvAuthorName = null;
    target.ivCollection = null;
    target.tvNum = null;
    target.userImg = null;
  }
}
