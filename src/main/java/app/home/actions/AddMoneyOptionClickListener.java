/*
 * Routes a tap on a home-screen item by its type string: an add-money item opens the
 * AddMoneyOptions screen, and a service item starts that service through HomeFragment2's static
 * helper.
 */
package app.home.actions;

import android.content.Intent;
import android.view.View;

import com.fennotro.data.ResultConstants;
import com.fennotro.data.ServiceItem;
import com.fennotro.data.ServiceStatus;
import com.fennotro.ui.HomeFragment2;
import com.fennotro.wallet.AddMoneyOptions;

public final class AddMoneyOptionClickListener implements View.OnClickListener {

  public final HomeFragment2 fragment;
  public final ServiceItem item;

  public AddMoneyOptionClickListener(HomeFragment2 fragment, ServiceItem item) {
    this.fragment = fragment;
    this.item = item;
  }

  @Override
  public void onClick(View v) {
    // Types are compared as strings against the constants' toString values, so a type that matches
    // neither leaves the tap with no effect.
    if (item.type.equals(ResultConstants.ADD_MONEY.toString())) {
      Intent intent = new Intent(fragment.requireContext(), AddMoneyOptions.class);
      fragment.startActivity(intent);
    } else if (item.type.equals(ResultConstants.SERVICE.toString())) {
      ServiceStatus serviceStatus = new ServiceStatus(item.serviceId, true, item.serviceName);
      HomeFragment2.startServiceActivity(fragment, serviceStatus);
    }
  }
}
