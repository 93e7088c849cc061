/*
 * Base fragment that inflates its layout once, caches the view and returns that same view on every
 * onCreateView, after detaching it from any old parent. Subclasses supply initOnclick, which runs
 * each time the view is returned.
 */
package com.valvatec.fos;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * fragment
 *
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

  protected View view;
  private int layoutId;

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    initFragment(inflater, container, layoutId);
    return view;
  }

  protected void initFragment(LayoutInflater inflater, ViewGroup container, int layoutId) {
    this.layoutId = layoutId;
    // Only the first call inflates; a later call with a different layoutId stores the id but keeps
    // the old view.
    if (view == null) {
      view = inflater.inflate(this.layoutId, container, false);
    }
    // A view still attached to a parent cannot be added to a new container, so it is detached
    // first.
    ViewGroup parent = (ViewGroup) view.getParent();
    if (parent != null) {
      parent.removeView(view);
    }
    initOnclick();
  }

  protected abstract void initOnclick();

  public void showToast(String text) {
    Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
  }

  public void showToast(int textRes) {
    Toast.makeText(getActivity(), textRes, Toast.LENGTH_SHORT).show();
  }
}
