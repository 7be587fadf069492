/*
 * Shows every service the app offers as tiles grouped into six card sections: recharge, bill
 * payment, booking, utilities, others and financial. onCreate binds each section's card and grid,
 * then calls populateServiceGrids. For each section, that method builds a list of ServiceTile
 * entries, inflates one gridlayout_item view per entry into the section's GridLayout, and hides
 * the card when the list is empty. Most tiles appear only when ServiceStatus reports their key as
 * enabled in the shared static HomeActivity.serviceStatuses. Each tile's click listener compares
 * the tile title with string resources to choose a target activity and its extras, or shows a
 * coming-soon toast.
 */
package com.fennotro.services;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.fennotro.HomeActivity;
import com.fennotro.data.ServiceStatus;
import com.fennotro.data.ApiUrls;
import com.fennotro.data.ViewUtils;
import com.fennotro.data.AppUtils;
import com.fennotro.data.ServiceTile;
import com.fennotro.money_transfer.MoneyTransferAEPS3;
import com.fennotro.money_transfer.MoneyTransferInstructions;
import com.fennotro.money_transfer.aeps.instant_pay.AEPSActivity;
import com.fennotro.money_transfer.aeps.instant_pay.AEPSMenu;
import com.fennotro.money_transfer.aeps.teldevik.TeldevikAEPSActivity;
import com.fennotro.money_transfer.aeps.teldevik.TeldevikAEPSMenu;
import com.fennotro.money_transfer.dmt.instant_pay.INSTPayMobileVerification;
import com.fennotro.money_transfer.dmt.teldevik.TeldevikMobileVerification;
import com.fennotro.money_transfer.matm.teldevik.MATMMenu;
import com.fennotro.recharge.MobileActivity;

import in.srplus.R;

import imaging.ImageUtils;
import aeps.AEPSService;
import servicetypes.AepsServiceType;
import util.IntentUtils;

import java.util.ArrayList;

/**
 * Activity whose screen is built once in onCreate; the click listeners created by
 * populateServiceGrids keep using this instance as the Intent context and to read resources.
 */
public class AllServices extends AppCompatActivity {

    /**
     * Each card wraps one section; populateServiceGrids sets a card to GONE when its section list
     * is empty, and nothing here sets it back to VISIBLE.
     */
    public CardView rechargeCard, billPaymentCard, bookingCard, othersCard, utilitiesCard, financialServicesCard;
    /**
     * Each grid is cleared with removeAllViews before it is refilled, so a repeated
     * populateServiceGrids call replaces its tiles rather than appending duplicates.
     */
    public GridLayout rechargeGrid, billPaymentGrid, bookingGrid, othersGrid, utilitiesGrid, financialServicesGrid;

    /**
     * Runs the six sections in a fixed order inside one try block, so an exception in one section
     * skips every later section, which keeps whatever views it already had. Every card and grid
     * field must be assigned before this runs, because each section dereferences its grid and card
     * without a null check. Tile titles are localized strings, and the click listeners branch on
     * those same strings, so a tile's title resource and its click branch must stay in step.
     */
    public final void populateServiceGrids() {
        try {
            /****************************************Start of Recharge Section*********************************************/
            ArrayList<ServiceTile> alRecharge = new ArrayList<>();
            // A tile is added only when getServiceStatus returns true for its key; the order of
            // these checks sets the tile order, so with all four keys enabled the grid shows
            // prepaid, DTH, postpaid, landline.
            if (ServiceStatus.getServiceStatus("Prepaid-Mobile", HomeActivity.serviceStatuses)) {
                ServiceStatus.getService("Prepaid-Mobile", HomeActivity.serviceStatuses);
                // The tile carries a drawable id and the localized title; that title is later
                // compared against R.string.prepaid to decide what a click opens.
                alRecharge.add(new ServiceTile(R.drawable.ic_baseline_phone_iphone_24, getResources().getString(R.string.prepaid)));
            }
            if (ServiceStatus.getServiceStatus("DTH", HomeActivity.serviceStatuses)) {
                ServiceStatus.getService("DTH", HomeActivity.serviceStatuses);
                alRecharge.add(new ServiceTile(R.drawable.ic_dth, getResources().getString(R.string.dth)));
            }
            if (ServiceStatus.getServiceStatus("Postpaid-Mobile", HomeActivity.serviceStatuses)) {
                ServiceStatus.getService("Postpaid-Mobile", HomeActivity.serviceStatuses);
                alRecharge.add(new ServiceTile(R.drawable.ic_postpaid, getResources().getString(R.string.postpaid)));
            }
            if (ServiceStatus.getServiceStatus("Landline", HomeActivity.serviceStatuses)) {
                ServiceStatus.getService("Landline", HomeActivity.serviceStatuses);
                alRecharge.add(new ServiceTile(R.drawable.ic_landline, getResources().getString(R.string.landline)));
            }
            // Clearing first keeps tiles from an earlier call out of the rebuilt grid.
            rechargeGrid.removeAllViews();
            // An empty list, meaning none of the four keys is enabled, hides the whole recharge
            // card instead of showing an empty grid.
            if (alRecharge.size() > 0) {
                for (int i = 0; i < alRecharge.size(); i++) {
                    // Inflating with a null parent drops the root's XML layout params; the
                    // GridLayout.LayoutParams built below are supplied at addView instead.
                    View view = LayoutInflater.from(AllServices.this).inflate(R.layout.gridlayout_item, null);

                    ImageView imageView = view.findViewById(R.id.imageView);
                    TextView textView = view.findViewById(R.id.textView);
                    ServiceTile item = alRecharge.get(i);
                    RoundRectView tagView = view.findViewById(R.id.tagView);
                    TextView tvTag = view.findViewById(R.id.tvTag);
                    // The tag badge is hidden on every tile in this section.
                    tagView.setVisibility(View.GONE);

                    // When a tile has an image path, the image is loaded from ApiUrls.imageBaseUrl
                    // joined with that path; otherwise the tile's drawable resource is shown.
                    if (item.getImagePath() != null) {
                        AppUtils.loadAppImage(AllServices.this, imageView, ApiUrls.imageBaseUrl + item.getImagePath());
                    } else {
                        imageView.setImageResource(item.getIconResId());
                    }
                    textView.setText(item.getTitle());
                    // The listener captures this iteration's item, so each tile routes by its own
                    // title when clicked.
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = null;
                            // Prepaid alone opens MobileActivity, passing the same
                            // "Prepaid-Mobile" key used for the status check as ServiceType; the
                            // other recharge tiles open SelectOperatorNew.
                            if (IntentUtils.matchesString(AllServices.this, R.string.prepaid, item.title)) {
                                intent = new Intent(AllServices.this, MobileActivity.class);
                                intent.putExtra("ServiceType", "Prepaid-Mobile");
                            } else if (IntentUtils.matchesString(AllServices.this, R.string.postpaid, item.title)) {
                                intent = new Intent(AllServices.this, SelectOperatorNew.class);
                                // ServiceID is sent as a String ("2" for postpaid, "4" for DTH,
                                // "5" for landline). ServiceName is sent as the int resource id,
                                // not the text, so the receiver has to read an int extra and
                                // resolve it itself.
                                intent.putExtra("ServiceID", String.valueOf(2));
                                intent.putExtra("ServiceName", R.string.postpaid);
                            } else if (IntentUtils.matchesString(AllServices.this, R.string.dth, item.title)) {
                                intent = new Intent(AllServices.this, SelectOperatorNew.class);
                                intent.putExtra("ServiceID", String.valueOf(4));
                                intent.putExtra("ServiceName", R.string.dth);
                            } else if (IntentUtils.matchesString(AllServices.this, R.string.landline, item.title)) {
                                intent = new Intent(AllServices.this, SelectOperatorNew.class);
                                intent.putExtra("ServiceID", String.valueOf(5));
                                intent.putExtra("ServiceName", R.string.landline);
                            }
                            // A title that matches no branch leaves intent null, and the click
                            // does nothing.
                            if (intent == null) return;
                            startActivity(intent);
                        }
                    });

                    // ViewUtils.applyClickEffect is applied to the tile view after its listener is
                    // set.
                    ViewUtils.applyClickEffect(view);

                    // Every section uses this same layout recipe. A column spec with an undefined
                    // start and weight 1f, together with width 0, makes the tiles in a row share
                    // the grid width equally. The margins are raw pixel values, because
                    // LayoutParams fields are in pixels, not dp.
                    GridLayout.LayoutParams param = new GridLayout.LayoutParams();
                    param.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                    param.leftMargin = 5;
                    param.topMargin = 5;
                    param.rightMargin = 5;
                    param.bottomMargin = 5;
                    // Width must be 0 for the column weight to size the tile; a measured width
                    // would be used otherwise.
                    param.width = 0;

                    // The tile is added with the params built above, since the inflated view had
                    // no parent to give it any.
                    rechargeGrid.addView(view, param);
                }
            } else {
                // Reached only when no recharge key is enabled.
                rechargeCard.setVisibility(View.GONE);
            }
            /****************************************End of Recharge Section***********************************************/

            /*****************************************Start of Bill Payment Section*****************************************/
            ArrayList<ServiceTile> alBillPayment = new ArrayList<>();
            // Bill payment tiles are gated by their own keys and added in this order: electricity,
            // gas, insurance, broadband.
            if (ServiceStatus.getServiceStatus("Electricity", HomeActivity.serviceStatuses)) {
                ServiceStatus.getService("Electricity", HomeActivity.serviceStatuses);
                alBillPayment.add(new ServiceTile(R.drawable.ic_electricity, getResources().getString(R.string.electricity)));
            }

            if (ServiceStatus.getServiceStatus("GAS", HomeActivity.serviceStatuses)) {
                ServiceStatus.getService("GAS", HomeActivity.serviceStatuses);
                alBillPayment.add(new ServiceTile(R.drawable.gas, getResources().getString(R.string.gas)));
            }

            if (ServiceStatus.getServiceStatus("Insurance", HomeActivity.serviceStatuses)) {
                ServiceStatus.getService("Insurance", HomeActivity.serviceStatuses);
                alBillPayment.add(new ServiceTile(R.drawable.insurance, getResources().getString(R.string.insurance)));
            }

            if (ServiceStatus.getServiceStatus("BroadBand", HomeActivity.serviceStatuses)) {
                ServiceStatus.getService("BroadBand", HomeActivity.serviceStatuses);
                alBillPayment.add(new ServiceTile(R.drawable.brodband, getResources().getString(R.string.broadband)));
            }

            // Cleared for the same reason as the recharge grid.
            billPaymentGrid.removeAllViews();
            // An empty list hides the bill payment card.
            if (alBillPayment.size() > 0) {
                for (int i = 0; i < alBillPayment.size(); i++) {
                    View view = LayoutInflater.from(AllServices.this).inflate(R.layout.gridlayout_item, null);

                    ImageView imageView = view.findViewById(R.id.imageView);
                    TextView textView = view.findViewById(R.id.textView);
                    ServiceTile item = alBillPayment.get(i);
                    RoundRectView tagView = view.findViewById(R.id.tagView);
                    TextView tvTag = view.findViewById(R.id.tvTag);
                    tagView.setVisibility(View.GONE);

                    // Same image choice as the recharge tiles: a remote image when a path is set,
                    // else the drawable.
                    if (item.getImagePath() != null) {
                        AppUtils.loadAppImage(AllServices.this, imageView, ApiUrls.imageBaseUrl + item.getImagePath());
                    } else {
                        imageView.setImageResource(item.getIconResId());
                    }
                    textView.setText(item.getTitle());

                    // Every bill payment tile opens SelectOperatorNew, with a ServiceID of "6" for
                    // electricity, "7" for gas, "8" for insurance or "10" for broadband, and the
                    // title's resource id as ServiceName.
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = null;
                            if (IntentUtils.matchesString(AllServices.this, R.string.electricity, item.title)) {
                                intent = new Intent(AllServices.this, SelectOperatorNew.class);
                                intent.putExtra("ServiceID", String.valueOf(6));
                                intent.putExtra("ServiceName", R.string.electricity);
                            } else if (IntentUtils.matchesString(AllServices.this, R.string.gas, item.title)) {
                                intent = new Intent(AllServices.this, SelectOperatorNew.class);
                                intent.putExtra("ServiceID", String.valueOf(7));
                                intent.putExtra("ServiceName", R.string.gas);
                            } else if (IntentUtils.matchesString(AllServices.this, R.string.insurance, item.title)) {
                                intent = new Intent(AllServices.this, SelectOperatorNew.class);
                                intent.putExtra("ServiceID", String.valueOf(8));
                                intent.putExtra("ServiceName", R.string.insurance);
                            } else if (IntentUtils.matchesString(AllServices.this, R.string.broadband, item.title)) {
                                intent = new Intent(AllServices.this, SelectOperatorNew.class);
                                intent.putExtra("ServiceID", String.valueOf(10));
                                intent.putExtra("ServiceName", R.string.broadband);
                            }
                            // An unmatched title leaves intent null, and nothing starts.
                            if (intent == null) return;
                            startActivity(intent);
                        }
                    });

                    ViewUtils.applyClickEffect(view);

                    GridLayout.LayoutParams param = new GridLayout.LayoutParams();
                    param.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                    param.leftMargin = 5;
                    param.topMargin = 5;
                    param.rightMargin = 5;
                    param.bottomMargin = 5;
                    param.width = 0;

                    billPaymentGrid.addView(view, param);
                }
            } else {
                // Reached only when none of the four bill payment keys is enabled.
                billPaymentCard.setVisibility(View.GONE);
            }
            /*****************************************End of Bill Payment Section*******************************************/

            /******************************************Start of Booking Section*********************************************/
            ArrayList<ServiceTile> alBooking = new ArrayList<>();
            // The four booking tiles are added without any status check, so this list always has
            // four entries and the booking card is never hidden by this method.
            alBooking.add(new ServiceTile(R.drawable.ic_baseline_directions_bus_24, getResources().getString(R.string.bus_ticket)));
            alBooking.add(new ServiceTile(R.drawable.ic_baseline_flight_24, getResources().getString(R.string.flights_tickets)));
            alBooking.add(new ServiceTile(R.drawable.ic_baseline_directions_railway_24, getResources().getString(R.string.railway_ticket)));
            alBooking.add(new ServiceTile(R.drawable.ic_baseline_hotel_24, getResources().getString(R.string.hotel)));

            // Cleared before refilling, like the other grids.
            bookingGrid.removeAllViews();
            if (alBooking.size() > 0) {
                for (int i = 0; i < alBooking.size(); i++) {
                    View view = LayoutInflater.from(AllServices.this).inflate(R.layout.gridlayout_item, null);

                    ImageView imageView = view.findViewById(R.id.imageView);
                    TextView textView = view.findViewById(R.id.textView);
                    ServiceTile item = alBooking.get(i);
                    RoundRectView tagView = view.findViewById(R.id.tagView);
                    TextView tvTag = view.findViewById(R.id.tvTag);
                    tagView.setVisibility(View.GONE);

                    if (item.getImagePath() != null) {
                        AppUtils.loadAppImage(AllServices.this, imageView, ApiUrls.imageBaseUrl + item.getImagePath());
                    } else {
                        imageView.setImageResource(item.getIconResId());
                    }
                    textView.setText(item.getTitle());

                    // A booking tile never opens an activity; each click only shows the
                    // coming-soon toast.
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AppUtils.showToast(AllServices.this, getResources().getString(R.string.coming_soon));
                        }
                    });

                    ViewUtils.applyClickEffect(view);

                    GridLayout.LayoutParams param = new GridLayout.LayoutParams();
                    param.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                    param.leftMargin = 5;
                    param.topMargin = 5;
                    param.rightMargin = 5;
                    param.bottomMargin = 5;
                    param.width = 0;

                    bookingGrid.addView(view, param);
                }
            } else {
                // With the four fixed tiles added above, this branch is never reached.
                bookingCard.setVisibility(View.GONE);
            }
            /*******************************************End of Booking Section**********************************************/

            /*********************************************Start of Utilities Section******************************************/
            ArrayList<ServiceTile> alUtilities = new ArrayList<>();
            // Google Play and FasTag depend on their status keys. The two tiles after them are
            // always appended, so the list holds two to four entries and the utilities card stays
            // visible.
            if (ServiceStatus.getServiceStatus("Google Play", HomeActivity.serviceStatuses)) {
                ServiceStatus.getService("Google Play", HomeActivity.serviceStatuses);
                alUtilities.add(new ServiceTile(R.drawable.ic_google_play_store, getResources().getString(R.string.google_play_store)));
            }
            if (ServiceStatus.getServiceStatus("FasTag", HomeActivity.serviceStatuses)) {
                ServiceStatus.getService("FasTag", HomeActivity.serviceStatuses);
                alUtilities.add(new ServiceTile(R.drawable.ic_fastag_1, getResources().getString(R.string.fastag)));
            }
            alUtilities.add(new ServiceTile(R.drawable.ic_utilities_payments, getResources().getString(R.string.utilities_payments)));
            alUtilities.add(new ServiceTile(R.drawable.ic_baseline_card_giftcard_24, getResources().getString(R.string.gift_vouchers)));

            // Cleared before refilling, like the other grids.
            utilitiesGrid.removeAllViews();
            if (alUtilities.size() > 0) {
                for (int i = 0; i < alUtilities.size(); i++) {
                    View view = LayoutInflater.from(AllServices.this).inflate(R.layout.gridlayout_item, null);

                    ImageView imageView = view.findViewById(R.id.imageView);
                    TextView textView = view.findViewById(R.id.textView);
                    ServiceTile item = alUtilities.get(i);
                    RoundRectView tagView = view.findViewById(R.id.tagView);
                    TextView tvTag = view.findViewById(R.id.tvTag);
                    tagView.setVisibility(View.GONE);

                    if (item.getImagePath() != null) {
                        AppUtils.loadAppImage(AllServices.this, imageView, ApiUrls.imageBaseUrl + item.getImagePath());
                    } else {
                        imageView.setImageResource(item.getIconResId());
                    }
                    textView.setText(item.getTitle());

                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = null;
                            // Google Play opens SelectOperatorNew with ServiceID "18". FasTag is
                            // matched by a plain equals against the resource text and opens it
                            // with ServiceID "19".
                            if (IntentUtils.matchesString(AllServices.this, R.string.google_play_store, item.title)) {
                                intent = new Intent(AllServices.this, SelectOperatorNew.class);
                                intent.putExtra("ServiceID", String.valueOf(18));
                                intent.putExtra("ServiceName", R.string.google_play_store);
                            } else if (item.title.equals(getResources().getString(R.string.fastag))) {
                                intent = new Intent(AllServices.this, SelectOperatorNew.class);
                                intent.putExtra("ServiceID", String.valueOf(19));
                                intent.putExtra("ServiceName", R.string.fastag);
                            } else if (IntentUtils.matchesString(AllServices.this, R.string.utilities_payments, item.title) ||
                                    IntentUtils.matchesString(AllServices.this, R.string.gift_vouchers, item.title) ||
                                    IntentUtils.matchesString(AllServices.this, R.string.vip_number, item.title)) {
                                AppUtils.showToast(AllServices.this, getResources().getString(R.string.coming_soon));
                                return;
                            } else if (IntentUtils.matchesString(AllServices.this, R.string.subscription_ott, item.title)) {
                                // This branch opens SelectOperatorNew with ServiceID "20" and the
                                // subscription title's resource id.
                                intent = new Intent(AllServices.this, SelectOperatorNew.class);
                                intent.putExtra("ServiceID", String.valueOf(20));
                                intent.putExtra("ServiceName", R.string.subscription_ott);
                            }
                            // Any title left unmatched ends here with a null intent and no action.
                            if (intent == null) return;
                            startActivity(intent);
                        }
                    });

                    ViewUtils.applyClickEffect(view);

                    GridLayout.LayoutParams param = new GridLayout.LayoutParams();
                    param.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                    param.leftMargin = 5;
                    param.topMargin = 5;
                    param.rightMargin = 5;
                    param.bottomMargin = 5;
                    param.width = 0;

                    utilitiesGrid.addView(view, param);
                }
            } else {
                utilitiesCard.setVisibility(View.GONE);
            }
            /*******************************************End of Utilities Section********************************************/

            /**********************************************Start of Others Section********************************************/
            ArrayList<ServiceTile> alOthers = new ArrayList<>();
            // Four gated tiles come first (water, loan EMI, credit card, cable TV), then eight
            // fixed tiles are appended in a set order. The list therefore never has fewer than
            // eight entries, and the others card is never hidden here.
            if (ServiceStatus.getServiceStatus("Water", HomeActivity.serviceStatuses)) {
                ServiceStatus.getService("Water", HomeActivity.serviceStatuses);
                alOthers.add(new ServiceTile(R.drawable.water, getResources().getString(R.string.water)));
            }
            if (ServiceStatus.getServiceStatus("Loan Emi", HomeActivity.serviceStatuses)) {
                ServiceStatus.getService("Loan Emi", HomeActivity.serviceStatuses);
                alOthers.add(new ServiceTile(R.drawable.ic_loan, getResources().getString(R.string.loan_emi)));
            }
            if (ServiceStatus.getServiceStatus("Credit-Card", HomeActivity.serviceStatuses)) {
                ServiceStatus.getService("Credit-Card", HomeActivity.serviceStatuses);
                alOthers.add(new ServiceTile(R.drawable.ic_baseline_credit_card_40, getResources().getString(R.string.credit_card)));
            }
            if (ServiceStatus.getServiceStatus("Cable TV", HomeActivity.serviceStatuses)) {
                ServiceStatus.getService("Cable TV", HomeActivity.serviceStatuses);
                alOthers.add(new ServiceTile(R.drawable.tv, getResources().getString(R.string.cable_tv)));
            }
            alOthers.add(new ServiceTile(R.drawable.ic_dth_connection, getResources().getString(R.string.new_dth_connection)));
            alOthers.add(new ServiceTile(R.drawable.ic_baseline_train_24, getResources().getString(R.string.metro)));
            alOthers.add(new ServiceTile(R.drawable.ic_baseline_traffic_24, getResources().getString(R.string.traffic_challan)));
            alOthers.add(new ServiceTile(R.drawable.ic_baseline_account_balance_wallet_24, getResources().getString(R.string.wallet_recharge)));
            alOthers.add(new ServiceTile(R.drawable.ic_vip_number, getResources().getString(R.string.vip_number)));
            alOthers.add(new ServiceTile(R.drawable.ic_phone, getResources().getString(R.string.jio_phone_booking)));
            alOthers.add(new ServiceTile(R.drawable.ic_baseline_shopping_cart_24, getResources().getString(R.string.shopping_mall)));
            alOthers.add(new ServiceTile(R.drawable.ic_baseline_videocam_24, getResources().getString(R.string.movie_ticket)));

            // Cleared before refilling, like the other grids.
            othersGrid.removeAllViews();
            if (alOthers.size() > 0) {
                for (int i = 0; i < alOthers.size(); i++) {
                    View view = LayoutInflater.from(AllServices.this).inflate(R.layout.gridlayout_item, null);
                    // Unlike the other sections, there is no blank line before the lookups, but
                    // the tile is built in the same way.
                    ImageView imageView = view.findViewById(R.id.imageView);
                    TextView textView = view.findViewById(R.id.textView);
                    ServiceTile item = alOthers.get(i);
                    RoundRectView tagView = view.findViewById(R.id.tagView);
                    TextView tvTag = view.findViewById(R.id.tvTag);
                    tagView.setVisibility(View.GONE);

                    if (item.getImagePath() != null) {
                        AppUtils.loadAppImage(AllServices.this, imageView, ApiUrls.imageBaseUrl + item.getImagePath());
                    } else {
                        imageView.setImageResource(item.getIconResId());
                    }
                    textView.setText(item.getTitle());

                    // Water ("14"), loan EMI ("12"), credit card ("11") and cable TV ("13") open
                    // SelectOperatorNew. Loan EMI is compared with plain equals rather than
                    // matchesString.
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = null;
                            if (IntentUtils.matchesString(AllServices.this, R.string.water, item.title)) {
                                intent = new Intent(AllServices.this, SelectOperatorNew.class);
                                intent.putExtra("ServiceID", String.valueOf(14));
                                intent.putExtra("ServiceName", R.string.water);
                            } else if (item.title.equals(getResources().getString(R.string.loan_emi))) {
                                intent = new Intent(AllServices.this, SelectOperatorNew.class);
                                intent.putExtra("ServiceID", String.valueOf(12));
                                intent.putExtra("ServiceName", R.string.loan_emi);
                            } else if (IntentUtils.matchesString(AllServices.this, R.string.metro, item.title)) {
                                AppUtils.showToast(AllServices.this, getResources().getString(R.string.coming_soon));
                                return;
                            } else if (IntentUtils.matchesString(AllServices.this, R.string.credit_card, item.title)) {
                                intent = new Intent(AllServices.this, SelectOperatorNew.class);
                                intent.putExtra("ServiceID", String.valueOf(11));
                                intent.putExtra("ServiceName", R.string.credit_card);
                            } else if (IntentUtils.matchesString(AllServices.this, R.string.cable_tv, item.title)) {
                                intent = new Intent(AllServices.this, SelectOperatorNew.class);
                                intent.putExtra("ServiceID", String.valueOf(13));
                                intent.putExtra("ServiceName", R.string.cable_tv);
                            } else if (IntentUtils.matchesString(AllServices.this, R.string.traffic_challan, item.title) ||
                                    IntentUtils.matchesString(AllServices.this, R.string.wallet_recharge, item.title) ||
                                    IntentUtils.matchesString(AllServices.this, R.string.new_dth_connection, item.title) ||
                                    item.title.equals(getResources().getString(R.string.utilities_payments))) {
                                AppUtils.showToast(AllServices.this, getResources().getString(R.string.coming_soon));
                                return;
                            } else {
                                AppUtils.showToast(AllServices.this, getResources().getString(R.string.coming_soon));
                                return;
                            }
                            // There is no null check here, because every path that falls through
                            // to this line has set intent.
                            startActivity(intent);
                        }
                    });

                    ViewUtils.applyClickEffect(view);

                    GridLayout.LayoutParams param = new GridLayout.LayoutParams();
                    param.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                    param.leftMargin = 5;
                    param.topMargin = 5;
                    param.rightMargin = 5;
                    param.bottomMargin = 5;
                    param.width = 0;

                    othersGrid.addView(view, param);
                }
            } else {
                othersCard.setVisibility(View.GONE);
            }
            /****************************************************End of Others Section******************************************/

            /****************************************************Start of Financial Section*************************************/
            ArrayList<ServiceTile> alFinancialService = new ArrayList<>();
            // A financial tile needs two keys enabled at once. For example, money transfer needs
            // both "Money Transfer" and "DMT"; with only the first enabled, no tile is added.
            if (ServiceStatus.getServiceStatus("Money Transfer", HomeActivity.serviceStatuses)) {
                if (ServiceStatus.getServiceStatus("DMT", HomeActivity.serviceStatuses)) {
                    alFinancialService.add(new ServiceTile(R.drawable.ic_money_transfer, getResources().getString(R.string.money_transfer)));
                }
            }

            if (ServiceStatus.getServiceStatus("Money Transfer 2", HomeActivity.serviceStatuses)) {
            }
            // The AEPS tile needs both "AEPS" and "AePS", which are separate keys differing only
            // in letter case.
            if (ServiceStatus.getServiceStatus("AEPS", HomeActivity.serviceStatuses)) {
                if (ServiceStatus.getServiceStatus("AePS", HomeActivity.serviceStatuses)) {
                    alFinancialService.add(new ServiceTile(R.drawable.aeps, getResources().getString(R.string.aeps)));
                }
            }

            if (ServiceStatus.getServiceStatus("Aeps 2", HomeActivity.serviceStatuses)) {
            }
            // The Micro ATM tile needs both "Micro ATM" and "MATM", so this section holds at most
            // three tiles.
            if (ServiceStatus.getServiceStatus("Micro ATM", HomeActivity.serviceStatuses)) {
                if (ServiceStatus.getServiceStatus("MATM", HomeActivity.serviceStatuses)) {
                    alFinancialService.add(new ServiceTile(R.drawable.micro_atm_icon, getResources().getString(R.string.micro_atm)));
                }
            }
            // Cleared before refilling, like the other grids.
            financialServicesGrid.removeAllViews();
            // With all three key pairs disabled, the list is empty and the financial card is
            // hidden.
            if (alFinancialService.size() > 0) {
                for (int i = 0; i < alFinancialService.size(); i++) {
                    View view = LayoutInflater.from(AllServices.this).inflate(R.layout.gridlayout_item, null);
                    ImageView imageView = view.findViewById(R.id.imageView);
                    TextView textView = view.findViewById(R.id.textView);
                    ServiceTile item = alFinancialService.get(i);
                    // Financial tiles always use the drawable resource; there is no remote image
                    // branch. The tag badge is left in whatever state the layout gives it.
                    imageView.setImageResource(item.getIconResId());
                    textView.setText(item.getTitle());

                    // An AEPS-style title gets its image width forced to 300 pixels on the view's
                    // existing layout params, then ImageUtils.adjustImageView runs. A Micro ATM
                    // tile instead has any color filter cleared before the same adjustment.
                    if (item.getTitle().equals(getResources().getString(R.string.aeps))
                            || item.getTitle().equals(getResources().getString(R.string.bank_1_AEPS))
                            || item.getTitle().equals(getResources().getString(R.string.bank_2_AEPS))) {
                        imageView.getLayoutParams().width = 300;
                        ImageUtils.adjustImageView(imageView);
                    } else if (item.getTitle().equals(getResources().getString(R.string.micro_atm))) {
                        imageView.clearColorFilter();
                        ImageUtils.adjustImageView(imageView);
                    }

                    // Routing checks the title against a long chain of resource strings. Several
                    // branches also re-read service status at click time, so the target depends on
                    // the status list as it is when tapped, not when the grid was built.
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = null;
                            // These branches open INSTPayMobileVerification with a boolean flag
                            // extra, or AEPSActivity with an AEPSService value that selects the
                            // operation.
                            if (IntentUtils.matchesString(AllServices.this, R.string.bank_money_transfer_1, item.title)) {
                                intent = new Intent(AllServices.this, INSTPayMobileVerification.class);
                                intent.putExtra("bank_mt", true);
                            } else if (IntentUtils.matchesString(AllServices.this, R.string.upi_money_transfer, item.title)) {
                                intent = new Intent(AllServices.this, INSTPayMobileVerification.class);
                                intent.putExtra("upi_mt", true);
                            } else if (IntentUtils.matchesString(AllServices.this, R.string.balance_enquiry_1, item.title)) {
                                intent = new Intent(AllServices.this, AEPSActivity.class);
                                intent.putExtra("AEPSService", AEPSService.BALANCE_ENQUIRY);
                            } else if (IntentUtils.matchesString(AllServices.this, R.string.cash_withdrawal_1, item.title)) {
                                intent = new Intent(AllServices.this, AEPSActivity.class);
                                intent.putExtra("AEPSService", AEPSService.CASH_WITHDRAWAL);
                            } else if (IntentUtils.matchesString(AllServices.this, R.string.mini_statement_1, item.title)) {
                                intent = new Intent(AllServices.this, AEPSActivity.class);
                                intent.putExtra("AEPSService", AEPSService.MINI_STATEMENT);
                            } else if (IntentUtils.matchesString(AllServices.this, R.string.money_transfer, item.title) ||
                                    IntentUtils.matchesString(AllServices.this, R.string.bank_1_DMT, item.title)) {
                                if (ServiceStatus.getServiceStatus("DMT", HomeActivity.serviceStatuses)) {
                                    intent = new Intent(AllServices.this, INSTPayMobileVerification.class);
                                } else if (ServiceStatus.getServiceStatus("TELDEVIK_DMT", HomeActivity.serviceStatuses)) {
                                    intent = new Intent(AllServices.this, MoneyTransferAEPS3.class);
                                } else {
                                    intent = new Intent(AllServices.this, MoneyTransferInstructions.class);
                                    intent.putExtra("DMTStatus", true);
                                }
                            } else if (IntentUtils.matchesString(AllServices.this, R.string.aeps, item.title) ||
                                    IntentUtils.matchesString(AllServices.this, R.string.bank_1_AEPS, item.title)) {
                                if (ServiceStatus.getServiceStatus("AePS", HomeActivity.serviceStatuses)) {
                                    intent = new Intent(AllServices.this, AEPSMenu.class);
                                } else if (ServiceStatus.getServiceStatus("TELDEVIK_AEPS", HomeActivity.serviceStatuses)) {
                                    intent = new Intent(AllServices.this, MoneyTransferAEPS3.class);
                                } else {
                                    intent = new Intent(AllServices.this, MoneyTransferInstructions.class);
                                    intent.putExtra("AEPSStatus", true);
                                }
                            } else if (IntentUtils.matchesString(AllServices.this, R.string.micro_atm, item.title)) {
                                if (ServiceStatus.getServiceStatus("MATM", HomeActivity.serviceStatuses)) {
                                    intent = new Intent(AllServices.this, MATMMenu.class);
                                } else {
                                    intent = new Intent(AllServices.this, MoneyTransferInstructions.class);
                                    intent.putExtra("MATMStatus", true);
                                }
                            } else if (IntentUtils.matchesString(AllServices.this, R.string.bank_2_DMT, item.title) ||
                                    IntentUtils.matchesString(AllServices.this, R.string.bank_money_transfer_2, item.title))  {
                                if (ServiceStatus.getServiceStatus("TELDEVIK_DMT", HomeActivity.serviceStatuses)) {
                                    intent = new Intent(AllServices.this, TeldevikMobileVerification.class);
                                } else if (ServiceStatus.getServiceStatus("DMT", HomeActivity.serviceStatuses)) {
                                    intent = new Intent(AllServices.this, MoneyTransferAEPS3.class);
                                } else {
                                    intent = new Intent(AllServices.this, MoneyTransferInstructions.class);
                                    intent.putExtra("DMTStatus", true);
                                }
                            } else if (IntentUtils.matchesString(AllServices.this, R.string.bank_2_AEPS, item.title)) {
                                if (ServiceStatus.getServiceStatus("TELDEVIK_AEPS", HomeActivity.serviceStatuses)) {
                                    intent = new Intent(AllServices.this, TeldevikAEPSMenu.class);
                                } else if (ServiceStatus.getServiceStatus("AePS", HomeActivity.serviceStatuses)) {
                                    intent = new Intent(AllServices.this, MoneyTransferAEPS3.class);
                                } else {
                                    intent = new Intent(AllServices.this, MoneyTransferInstructions.class);
                                    intent.putExtra("AEPSStatus", true);
                                }
                            }else if (IntentUtils.matchesString(AllServices.this, R.string.balance_enquiry_2, item.title)) {
                                intent = new Intent(AllServices.this, TeldevikAEPSActivity.class);
                                intent.putExtra("AEPSService", AepsServiceType.BALANCE_ENQUIRY);
                            } else if (IntentUtils.matchesString(AllServices.this, R.string.cash_withdrawal_2, item.title)) {
                                intent = new Intent(AllServices.this, TeldevikAEPSActivity.class);
                                intent.putExtra("AEPSService", AepsServiceType.CASH_WITHDRAWAL);
                            } else if (IntentUtils.matchesString(AllServices.this, R.string.mini_statement_2, item.title)) {
                                intent = new Intent(AllServices.this, TeldevikAEPSActivity.class);
                                intent.putExtra("AEPSService", AepsServiceType.MINI_STATEMENT);
                            } else if (IntentUtils.matchesString(AllServices.this, R.string.aadhaar_pay, item.title)) {
                                intent = new Intent(AllServices.this, TeldevikAEPSActivity.class);
                                intent.putExtra("AEPSService", AepsServiceType.AADHAAR_PAY);
                            }
                            // A title that matches none of the branches leaves intent null, and
                            // the click is ignored.
                            if(intent == null) return;
                            startActivity(intent);
                        }
                    });

                    ViewUtils.applyClickEffect(view);

                    // Same equal-width, weighted column layout as the other sections.
                    GridLayout.LayoutParams param = new GridLayout.LayoutParams();
                    param.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                    param.leftMargin = 5;
                    param.topMargin = 5;
                    param.rightMargin = 5;
                    param.bottomMargin = 5;
                    param.width = 0;

                    financialServicesGrid.addView(view, param);
                }
            } else {
                // Reached when none of the three key pairs passed both of its checks.
                financialServicesCard.setVisibility(View.GONE);
            }
            /*****************************************************End of Financial Section**************************************/
        } catch (Exception e) {
            // A failure in any section is only printed, and the screen stays as far as it was
            // built.
            e.printStackTrace();
        }
    }

    /**
     * setContentView must run before the findViewById calls, and every binding must finish before
     * populateServiceGrids, which uses all twelve fields. getSupportActionBar returns null when
     * the theme provides no action bar, so this screen needs a theme that has one.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_services);
        // Sets the title and shows the up arrow, which is handled in onSupportNavigateUp.
        getSupportActionBar().setTitle(R.string.all_services);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Card ids follow a cv prefix and grid ids a gl prefix; the six pairs match the six
        // sections built in populateServiceGrids.
        rechargeCard = findViewById(R.id.cvRecharge);
        billPaymentCard = findViewById(R.id.cvBillPayment);
        bookingCard = findViewById(R.id.cvBooking);
        othersCard = findViewById(R.id.cvOthers);
        utilitiesCard = findViewById(R.id.cvUtilities);
        rechargeGrid = findViewById(R.id.glRecharge);
        billPaymentGrid = findViewById(R.id.glBillPayment);
        bookingGrid = findViewById(R.id.glBooking);
        othersGrid = findViewById(R.id.glOthers);
        utilitiesGrid = findViewById(R.id.glUtilities);
        financialServicesCard = findViewById(R.id.cvFinancialServices);
        financialServicesGrid = findViewById(R.id.glFinancialServices);

        // Runs last, once every card and grid field is bound.
        populateServiceGrids();
    }

    /**
     * The up arrow triggers the same back navigation as the system back action, then returns the
     * superclass result.
     */
    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
