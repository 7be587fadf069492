package app.home.actions;

import android.view.View;

import cn.iwgang.countdownview.CountdownView;

import com.fennotro.ui.EcommerceFragmentNew;

/**
 * When a() is called, flashSaleLayout is hidden with GONE, so it frees its space too.
 */
public final class CountdownFinishListener implements CountdownView.b_2 {

  public final EcommerceFragmentNew fragment;

  public CountdownFinishListener(EcommerceFragmentNew fragment) {
    this.fragment = fragment;
  }

  @Override
  public void a() {
    fragment.flashSaleLayout.setVisibility(View.GONE);
  }
}
