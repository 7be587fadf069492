package app.home.actions;

import android.view.View;

import cn.iwgang.countdownview.CountdownView;

import com.fennotro.ui.EcommerceFragmentNew;

/**
 * When the countdown ends, flashSaleLayout is hidden with GONE, so it frees its space too.
 */
public final class CountdownFinishListener implements CountdownView.OnCountdownEndListener {

  public final EcommerceFragmentNew fragment;

  public CountdownFinishListener(EcommerceFragmentNew fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onEnd(CountdownView countdownView) {
    fragment.flashSaleLayout.setVisibility(View.GONE);
  }
}
