/*
 * Gives typed access to the activity_connected layout: a boost button, two animation views, two
 * text views and a toolbar under a CoordinatorLayout root. inflate creates the tree and hands it
 * to bind, which resolves the six children in declaration order and builds the binding only when
 * all exist; the resulting fields are final and never reassigned.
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

import com.airbnb.lottie.LottieAnimationView;
import com.obvibex.app.R;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;

public final class ActivityConnectedBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final MaterialButton boost;

  @NonNull
  public final LottieAnimationView connected;

  @NonNull
  public final LottieAnimationView loading;

  @NonNull
  public final TextView text1;

  @NonNull
  public final TextView text2;

  @NonNull
  public final MaterialToolbar topAppBar;

  /**
   * Reachable only through bind, which has already rejected any null view, so callers need no
   * further null checks on the fields.
   */
  private ActivityConnectedBinding(@NonNull CoordinatorLayout rootView,
      @NonNull MaterialButton boost, @NonNull LottieAnimationView connected,
      @NonNull LottieAnimationView loading, @NonNull TextView text1, @NonNull TextView text2,
      @NonNull MaterialToolbar topAppBar) {
    this.rootView = rootView;
    this.boost = boost;
    this.connected = connected;
    this.loading = loading;
    this.text1 = text1;
    this.text2 = text2;
    this.topAppBar = topAppBar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityConnectedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityConnectedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the inflater still applies parent's layout params while
    // returning the layout root itself rather than the parent; addView then attaches it only on
    // request.
    View root = inflater.inflate(R.layout.activity_connected, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityConnectedBinding bind(@NonNull View rootView) {
    int id;
    // A null from any lookup breaks out with id still holding that lookup's id, so only the first
    // missing view is reported; for example, if loading and text2 are both absent, the message
    // names loading.
    missingId: {
      id = R.id.boost;
      MaterialButton boost = ViewBindings.findChildViewById(rootView, id);
      if (boost == null) {
        break missingId;
      }

      id = R.id.connected;
      LottieAnimationView connected = ViewBindings.findChildViewById(rootView, id);
      if (connected == null) {
        break missingId;
      }

      id = R.id.loading;
      LottieAnimationView loading = ViewBindings.findChildViewById(rootView, id);
      if (loading == null) {
        break missingId;
      }

      id = R.id.text1;
      TextView text1 = ViewBindings.findChildViewById(rootView, id);
      if (text1 == null) {
        break missingId;
      }

      id = R.id.text2;
      TextView text2 = ViewBindings.findChildViewById(rootView, id);
      if (text2 == null) {
        break missingId;
      }

      id = R.id.topAppBar;
      MaterialToolbar topAppBar = ViewBindings.findChildViewById(rootView, id);
      if (topAppBar == null) {
        break missingId;
      }

      return new ActivityConnectedBinding((CoordinatorLayout) rootView, boost, connected, loading,
          text1, text2, topAppBar);
    }
    // getResourceName gives the full package:type/entry name, making the message identify the view
    // rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
