package com.fennotro.ecommerce.data;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import in.srplus.R;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Binds Review rows in the review_1 layout. It needs no Context, since it only sets texts and
 * ratings.
 */
public final class ReviewAdapter extends l9.a_2 {

    public final int layoutId;

    public ReviewAdapter() {
        this.layoutId = R.layout.review_1;
    }

    @Override
    public final boolean b(Object item) {
        return item instanceof Review;
    }

    @Override
    public final l9.c_2 c(ViewGroup viewGroup) {
        return new ReviewViewHolder(l9.a_2.e(viewGroup, this.layoutId));
    }

    @Override
    public final void a(l9.c_2 holder, Object item) {
        ReviewViewHolder viewHolder = (ReviewViewHolder) holder;
        Review review = (Review) item;
        viewHolder.customerNameText.setText(review.name);
        viewHolder.reviewText.setText(review.comment);

        BigDecimal ratings;
        // A missing or non-numeric rating shows as zero stars. The bar stays visible, unlike on
        // the product rows.
        try {
            ratings = new BigDecimal(review.ratings);
        } catch (Exception er) {
            ratings = BigDecimal.ZERO;
        }

        viewHolder.ratingBar.setRating(ratings.floatValue());

        String dt;
        // Turns "yyyy-MM-dd HH:mm:ss" into "dd MMM yyyy", with the month name in the default
        // locale. A parse failure leaves the date blank.
        try {
            Date date1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(review.dateTime);
            SimpleDateFormat dt1 = new SimpleDateFormat("dd MMM yyyy");
            dt = dt1.format(date1);
        } catch (ParseException e) {
            e.printStackTrace();
            dt = "";
        }
        viewHolder.reviewDateText.setText(dt);
    }

    public final class ReviewViewHolder extends l9.c_2<Review> {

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
