/*
 * Supplies images for HTML text shown in a TextView by returning a drawable at once and filling it
 * in later. getDrawable starts a Picasso load of the given source into a new PicassoDrawable,
 * which serves as both the returned Drawable and the load Target. Until the bitmap arrives, the
 * drawable has empty bounds and draws nothing. Once it loads, the bitmap is sized to its intrinsic
 * dimensions and the TextView's text is set again.
 */
package com.fennotro.ecommerce.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import in.srplus.R;

public final class ProductImageGetter implements Html.ImageGetter {
    public final Context context;
    public TextView textView = null;

    public ProductImageGetter(Context context, TextView textView) {
        this.context = context;
        this.textView = textView;
    }

    public final class PicassoDrawable extends BitmapDrawable implements Target {
        public Drawable loadedDrawable;

        // Called once the bitmap has loaded
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            loadedDrawable = new BitmapDrawable(context.getResources(), bitmap);

            int width = loadedDrawable.getIntrinsicWidth();
            int height = loadedDrawable.getIntrinsicHeight();
            loadedDrawable.setBounds(0, 0, width, height);

            setBounds(0, 0, width, height);

            if (textView != null) {
                // Setting the same text again makes the TextView lay out once more, this time with
                // this drawable's new bounds.
                textView.setText(textView.getText());
            }
        }

        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable) {

        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }

        @Override
        public void draw(Canvas canvas) {
            if (loadedDrawable != null) {
                loadedDrawable.draw(canvas);
            }
        }
    }

    @Override
    public Drawable getDrawable(String s) {
        PicassoDrawable result = new PicassoDrawable();
        RequestCreator s1 = Picasso.get().load(s);
        s1.placeholder(R.drawable.image_placeholder);
        s1.into(result);
        return result;
    }
}
