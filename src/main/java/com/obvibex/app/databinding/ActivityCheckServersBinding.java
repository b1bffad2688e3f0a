/*
 * Wraps the activity_check_servers layout so its single TextView, check_server_text, is reachable
 * as a typed field next to the CoordinatorLayout root; inflate builds the tree and defers to bind,
 * which performs the one lookup.
 */
package com.obvibex.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obvibex.app.R;

public final class ActivityCheckServersBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final TextView checkServerText;

  private ActivityCheckServersBinding(@NonNull CoordinatorLayout rootView,
      @NonNull TextView checkServerText) {
    this.rootView = rootView;
    this.checkServerText = checkServerText;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCheckServersBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflating with a null parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCheckServersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_check_servers, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCheckServersBinding bind(@NonNull View rootView) {
    int id;
    // With one required view the labelled block has a single exit path: finding check_server_text
    // returns the binding, anything else falls through to the exception naming that id.
    missingId: {
      id = R.id.check_server_text;
      TextView checkServerText = ViewBindings.findChildViewById(rootView, id);
      if (checkServerText == null) {
        break missingId;
      }

      // A root that is not a CoordinatorLayout causes ClassCastException here rather than the
      // NullPointerException below.
      return new ActivityCheckServersBinding((CoordinatorLayout) rootView, checkServerText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
