/*
 * Loads an image into an ImageView through Picasso, cropped to fill the view and with optionally
 * rounded corners. It uses a URL when one is given and the app icon resource otherwise. A Builder
 * gathers the context, view, URL, resource ids and radius, and build() copies them into a new
 * instance. loadImage() then posts the request to the UI thread. All instances share one static
 * Picasso, built on the first load with that instance's context, and a RoundTransformation with
 * the instance's radius runs on each decoded bitmap.
 */
package com.dormeto.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.widget.ImageView;

import com.facebook.react.bridge.UiThreadUtil;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

public class ImageDownload {
    private Context context;
    private ImageView imageView;
    private String url;
    /**
     * Placeholder, error and app icon are drawable resource ids, and 0 means unset.
     */
    private int placeholder;
    /**
     * Corner radius in pixels of the resized bitmap. At 0 the corners stay square and the bitmap
     * is passed through.
     */
    private int radius;
    private int error;
    private int appIcon;

    // One Picasso, with its threads and cache, serves every load.
    private static Picasso picasso;

    private ImageDownload(Builder builder) {
        this.context = builder.context;
        this.imageView = builder.imageView;
        this.url = builder.url;
        this.error = builder.error;
        this.placeholder = builder.placeholder;
        this.radius = builder.radius;
        this.appIcon = builder.appIcon;
    }



    /**
     * Each setter returns the same builder for chaining. Unset ints stay 0 and unset references
     * stay null, and build() checks none of them.
     */
    public static final class Builder {
        private Context context;
        private ImageView imageView;
        private String url;
        private int error;
        private int placeholder;
        private int radius;
        private int appIcon;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setImageView(ImageView imageView) {
            this.imageView = imageView;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setError(int error) {
            this.error = error;
            return this;
        }

        public Builder setPlaceholder(int placeholder) {
            this.placeholder = placeholder;
            return this;
        }

        public Builder radius(int radius) {
            this.radius = radius;
            return this;
        }

        public Builder appIcon(int appIcon) {
            this.appIcon = appIcon;
            return this;
        }

        public ImageDownload build() {
            return new ImageDownload(this);
        }
    }

    private class RoundTransformation implements Transformation {
        private final int radius;

        public RoundTransformation(final int radius) {
            this.radius = radius;
        }

        /**
         * Draws an opaque black rounded rectangle on a transparent bitmap of the same size. It
         * then draws the source with SRC_IN, so source pixels show only where the rectangle is.
         * For example, a 100x100 source with radius 20 gets corner arcs 20 pixels wide.
         */
        @Override
        public Bitmap transform(Bitmap source) {

            // Picasso accepts the same bitmap back unchanged, and it must then stay unrecycled, so
            // nothing is copied or freed here.
            if (radius == 0) {
                return source;
            }

            final int width = source.getWidth();
            final int height = source.getHeight();

            Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);

            final Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(Color.BLACK);

            final Rect rect = new Rect(0, 0, width, height);
            final RectF rectF = new RectF(rect);

            // Clears the new bitmap to fully transparent, so pixels outside the rounded rectangle
            // stay see-through after SRC_IN.
            canvas.drawARGB(0, 0, 0, 0);
            canvas.drawRoundRect(rectF, radius, radius, paint);

            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(source, rect, rect, paint);

            // Picasso requires a transformation that returns a new bitmap to recycle its input.
            // createBitmap always makes a new bitmap, so this check holds.
            if (source != output) {
                source.recycle();
            }

            return output;
        }

        @Override
        public String key() {
            // The key holds the radius, so the shared Picasso's cache never reuses an image rounded
            // with another radius.
            return "round" + radius;
        }
    }

    /**
     * Runs on the UI thread because into() needs the main thread; the Picasso with an error
     * listener is built on the first call and shared by the later ones.
     */
    public void loadImage() {
        UiThreadUtil.runOnUiThread(() -> {
            if (picasso == null) {
                // The listener logs each failed load, but Logger writes only when its debug switch
                // is on.
                picasso = new Picasso.Builder(this.context).listener((p, u, e) -> {
                    Logger.log("Error ao carregar imagem", e);
                }).build();
            }

            // The app icon is the default source, used only when the url is null or empty.
            RequestCreator requestCreator;

            if (this.url != null && !this.url.isEmpty()) {
                requestCreator = picasso.load(url);
            } else {
                requestCreator = picasso.load(this.appIcon);
            }

            // fit() waits for the view's laid-out size and resizes to it, and centerCrop() crops
            // the overflow. Rounding therefore runs on the bitmap at view size.
            requestCreator
                .fit()
                .centerCrop()
                .transform(new RoundTransformation(this.radius));

            // Picasso refuses a resource id of 0, so an unset placeholder or error image is left out.
            if (this.placeholder != 0) {
                requestCreator.placeholder(this.placeholder);
            }
            if (this.error != 0) {
                requestCreator.error(this.error);
            }
            // into() starts the load asynchronously. The placeholder shows until the load
            // finishes, and the error image shows if it fails.
            requestCreator.into(this.imageView);
        });
    }
}
