/*
 * Connects LineMergeActivity's annotated fields and click method to views in a given root. The
 * constructor looks up each required view, casts it to the field's type and assigns it into the
 * target. For the four clickable views it keeps the view in a field of its own and installs a
 * DebouncingOnClickListener that forwards to the target's onClick. unbind reverses all of this in
 * one pass: it nulls every target field, detaches those listeners and drops the target, and a
 * second call throws.
 */
package com.belmedor.cash.carsystem.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belmedor.cash.carsystem.R;
import com.belmedor.cash.carsystem.view.ClearEditText;

/**
 * Generic over subclasses of LineMergeActivity, so the same binding serves any of them through the
 * target type.
 */
public class LineMergeActivity_ViewBinding<T extends LineMergeActivity> implements Unbinder {
  /**
   * Doubles as the bound flag: non-null from construction until unbind sets it to null at its end.
   */
  protected T target;

  /**
   * These four fields keep only the views that got click listeners, so unbind can detach them; the
   * other views are not kept here.
   */
  private View view2131296469;

  private View view2131296735;

  private View view2131296402;

  private View view2131296333;

  @UiThread
  public LineMergeActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The description string names the field and the method so a missing view can be reported by
    // name; the view is then cast separately because it is also needed for the listener.
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onClick'");
    target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
    view2131296469 = view;
    // Every clickable view gets its own listener, but all of them call the same target.onClick,
    // which tells them apart by view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Views with no click binding are found and cast in a single call and are not kept by the
    // binding itself.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.topLayout = Utils.findRequiredViewAsType(source, R.id.top_layout, "field 'topLayout'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.startAddress, "field 'startAddress' and method 'onClick'");
    target.startAddress = Utils.castView(view, R.id.startAddress, "field 'startAddress'", TextView.class);
    view2131296735 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.endAddress, "field 'endAddress' and method 'onClick'");
    target.endAddress = Utils.castView(view, R.id.endAddress, "field 'endAddress'", TextView.class);
    view2131296402 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Radio buttons and groups are bound as plain fields with no listener; their selection is only
    // read later, when the form is submitted.
    target.shangban1 = Utils.findRequiredViewAsType(source, R.id.shangban1, "field 'shangban1'", RadioButton.class);
    target.shangban2 = Utils.findRequiredViewAsType(source, R.id.shangban2, "field 'shangban2'", RadioButton.class);
    target.shangban3 = Utils.findRequiredViewAsType(source, R.id.shangban3, "field 'shangban3'", RadioButton.class);
    target.shangban4 = Utils.findRequiredViewAsType(source, R.id.shangban4, "field 'shangban4'", RadioButton.class);
    target.shangban5 = Utils.findRequiredViewAsType(source, R.id.shangban5, "field 'shangban5'", RadioButton.class);
    target.getToTime = Utils.findRequiredViewAsType(source, R.id.getToTime, "field 'getToTime'", RadioGroup.class);
    target.xiaban1 = Utils.findRequiredViewAsType(source, R.id.xiaban1, "field 'xiaban1'", RadioButton.class);
    target.xiaban2 = Utils.findRequiredViewAsType(source, R.id.xiaban2, "field 'xiaban2'", RadioButton.class);
    target.xiaban3 = Utils.findRequiredViewAsType(source, R.id.xiaban3, "field 'xiaban3'", RadioButton.class);
    target.xiaban4 = Utils.findRequiredViewAsType(source, R.id.xiaban4, "field 'xiaban4'", RadioButton.class);
    target.xiaban5 = Utils.findRequiredViewAsType(source, R.id.xiaban5, "field 'xiaban5'", RadioButton.class);
    target.xbGoTime = Utils.findRequiredViewAsType(source, R.id.xbGoTime, "field 'xbGoTime'", RadioGroup.class);
    target.seatsNumber = Utils.findRequiredViewAsType(source, R.id.seatsNumber, "field 'seatsNumber'", ClearEditText.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", ClearEditText.class);
    target.telphone = Utils.findRequiredViewAsType(source, R.id.telphone, "field 'telphone'", ClearEditText.class);
    target.remark = Utils.findRequiredViewAsType(source, R.id.remark, "field 'remark'", ClearEditText.class);
    view = Utils.findRequiredView(source, R.id.btn_submit, "field 'btnSubmit' and method 'onClick'");
    target.btnSubmit = Utils.castView(view, R.id.btn_submit, "field 'btnSubmit'", Button.class);
    view2131296333 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Guards against a second unbind, since the first one ends by clearing target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Clearing every field means the activity no longer holds these views once it is unbound.
    target.ivBack = null;
    target.tvTitle = null;
    target.topLayout = null;
    target.startAddress = null;
    target.endAddress = null;
    target.shangban1 = null;
    target.shangban2 = null;
    target.shangban3 = null;
    target.shangban4 = null;
    target.shangban5 = null;
    target.getToTime = null;
    target.xiaban1 = null;
    target.xiaban2 = null;
    target.xiaban3 = null;
    target.xiaban4 = null;
    target.xiaban5 = null;
    target.xbGoTime = null;
    target.seatsNumber = null;
    target.name = null;
    target.telphone = null;
    target.remark = null;
    target.btnSubmit = null;

    // Each listener is detached before the reference is dropped, so the view can no longer call
    // back into the target.
    view2131296469.setOnClickListener(null);
    view2131296469 = null;
    view2131296735.setOnClickListener(null);
    view2131296735 = null;
    view2131296402.setOnClickListener(null);
    view2131296402 = null;
    view2131296333.setOnClickListener(null);
    view2131296333 = null;

    this.target = null;
  }
}
