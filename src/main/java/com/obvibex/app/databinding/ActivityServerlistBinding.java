/*
 * Binds the activity_serverlist layout: a CoordinatorLayout root holding a RecyclerView, a
 * LinearLayout named loading and a SwipeRefreshLayout. inflate creates the tree and calls bind,
 * which resolves those three children in order and returns a binding with final fields, or throws
 * naming the first child it could not find.
 */
package com.obvibex.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obvibex.app.R;

public final class ActivityServerlistBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final RecyclerView RecyclerViewServerList;

  @NonNull
  public final LinearLayout loading;

  @NonNull
  public final SwipeRefreshLayout swipeServer;

  /**
   * Only bind invokes this, after confirming all three views exist, so the public fields are never
   * null.
   */
  private ActivityServerlistBinding(@NonNull CoordinatorLayout rootView,
      @NonNull RecyclerView RecyclerViewServerList, @NonNull LinearLayout loading,
      @NonNull SwipeRefreshLayout swipeServer) {
    this.rootView = rootView;
    this.RecyclerViewServerList = RecyclerViewServerList;
    this.loading = loading;
    this.swipeServer = swipeServer;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityServerlistBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityServerlistBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent with attachToRoot false applies the parent's layout params without
    // attaching; addView below performs attachment and requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_serverlist, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityServerlistBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before each search so a break reports the right view; e.g. if
    // RecyclerViewServerList is found but loading is not, the message names loading and
    // swipe_server is never checked.
    missingId: {
      id = R.id.RecyclerViewServerList;
      RecyclerView RecyclerViewServerList = ViewBindings.findChildViewById(rootView, id);
      if (RecyclerViewServerList == null) {
        break missingId;
      }

      id = R.id.loading;
      LinearLayout loading = ViewBindings.findChildViewById(rootView, id);
      if (loading == null) {
        break missingId;
      }

      id = R.id.swipe_server;
      SwipeRefreshLayout swipeServer = ViewBindings.findChildViewById(rootView, id);
      if (swipeServer == null) {
        break missingId;
      }

      return new ActivityServerlistBinding((CoordinatorLayout) rootView, RecyclerViewServerList,
          loading, swipeServer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
