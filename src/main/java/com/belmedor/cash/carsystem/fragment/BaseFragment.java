/*
 * Base class for the app's fragments. onCreateView inflates the subclass layout, binds ButterKnife
 * views, and sets ctx, the rms store and TAG. It then calls initView, initRecycleView, initData
 * and initListener in that fixed order, and subclasses rely on it, such as creating an adapter in
 * one step and attaching its listener later. The binding is released in onDestroyView.
 */
package com.belmedor.cash.carsystem.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.belmedor.cash.carsystem.utils.CollectRms;

abstract public class BaseFragment extends Fragment {

    private Unbinder unbinder;
    public Context ctx;


    public String key;
    public String TAG;
    public CollectRms rms;
    /**
     * One Toast is kept and reused, so a new message replaces the one on screen instead of
     * queueing behind it.
     */
    private Toast toast = null;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = View.inflate(getActivity(),getLayoutResID(),null);
        ctx = getActivity();
        unbinder = ButterKnife.bind(this, view);
        rms = new CollectRms(ctx);
        TAG = "MSG";

        initView(view);
        initRecycleView();
        initData();
        initListener();

        return view;
    }
    public void toast(String msg) {
        // Returns quietly when detached, so network callbacks can call it without checking first.
        if (getActivity() == null)
            return;
        if (toast == null) {
            toast = Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT);
        } else {
            toast.setText(msg);
        }
        toast.show();
    }
    public abstract int getLayoutResID();

    public abstract void initView(View view);

    public abstract void initListener();

    public abstract void initData();
    public abstract void initRecycleView();

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the views bound in onCreateView.
        unbinder.unbind();
    }
}
