/*
 * Looks up the stack_name and badge_text text views in a flash-card row and stores them on the
 * FlashCardMakerAdapter holder. unbind clears both and the stored holder, and it throws if called
 * twice.
 */
package com.obvono.learningtools.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.obvono.learningtools.R;

import butterknife.internal.Utils;

public class FlashCardMakerAdapter$ViewHolder_ViewBinding implements Unbinder {
  public FlashCardMakerAdapter.ViewHolder target;

  public FlashCardMakerAdapter$ViewHolder_ViewBinding(FlashCardMakerAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Each lookup throws when the id is missing or the view isn't a TextView.
    target.stackName = Utils.findRequiredViewAsType(source, R.id.stack_name, "field 'stackName'", TextView.class);
    target.badgeText = Utils.findRequiredViewAsType(source, R.id.badge_text, "field 'badgeText'", TextView.class);
  }

  @Override
  public void unbind() {
    FlashCardMakerAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    this.target = null;

    target.stackName = null;
    target.badgeText = null;
  }
}
