/*
 * Binds Review items to rows of the review_1 layout, showing customer name, review text, a star
 * rating and the review date. The rating string is parsed as a BigDecimal, with a fallback to zero
 * stars. The timestamp is rewritten from "yyyy-MM-dd HH:mm:ss" to "dd MMM yyyy" and left blank
 * when it cannot be parsed. Rows have no click handling.
 */
package com.fennotro.ecommerce.data;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import in.srplus.R;

import recycler.BaseRecyclerAdapter;
import recycler.BaseViewHolder;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class ReviewAdapter extends BaseRecyclerAdapter {

    public final int layoutId;

    public ReviewAdapter() {
        this.layoutId = R.layout.review_1;
    }

    @Override
    public final boolean isForItem(Object item) {
        return item instanceof Review;
    }

    @Override
    public final BaseViewHolder createViewHolder(ViewGroup viewGroup) {
        return new ReviewViewHolder(BaseRecyclerAdapter.inflate(viewGroup, this.layoutId));
    }

    @Override
    public final void bindViewHolder(BaseViewHolder holder, Object item) {
        ReviewViewHolder viewHolder = (ReviewViewHolder) holder;
        Review review = (Review) item;
        viewHolder.customerNameText.setText(review.customerName);
        viewHolder.reviewText.setText(review.reviewText);

        BigDecimal ratings;
        // A null or non-numeric rating makes the constructor throw and shows zero stars instead of
        // failing the bind; "3.5" is passed to the bar as 3.5f.
        try {
            ratings = new BigDecimal(review.rating);
        } catch (Exception er) {
            ratings = BigDecimal.ZERO;
        }

        viewHolder.ratingBar.setRating(ratings.floatValue());

        String dt;
        try {
            // The input pattern requires the time part but the output drops it; MMM gives the
            // month abbreviation of the default locale.
            Date date1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(review.reviewDate);
            SimpleDateFormat dt1 = new SimpleDateFormat("dd MMM yyyy");
            dt = dt1.format(date1);
        } catch (ParseException e) {
            e.printStackTrace();
            dt = "";
        }
        viewHolder.reviewDateText.setText(dt);
    }

    public final class ReviewViewHolder extends BaseViewHolder<Review> {

        public final TextView customerNameText, reviewText, reviewDateText;
        public final RatingBar ratingBar;

        public ReviewViewHolder(View view) {
            super(view);
            ratingBar = view.findViewById(R.id.ratingBar);
            customerNameText = view.findViewById(R.id.tvCustomerName);
            reviewText = view.findViewById(R.id.tvReview);
            reviewDateText = view.findViewById(R.id.tvReviewDate);
        }
    }
}
