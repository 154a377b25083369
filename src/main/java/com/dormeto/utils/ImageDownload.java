/*
 * Loads an image into an ImageView through one shared Picasso instance, fitted and center-cropped,
 * with its corners rounded by an inner Transformation. The source is a URL, or an app resource
 * when no URL is set. Callers fill a Builder, call build() to copy its fields into a new instance,
 * then call loadImage(); changing the Builder afterwards does not affect an instance already
 * built.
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
    // One Picasso for every load, so its cache and threads are shared; its listener logs load failures.
    private static Picasso picasso;
    /**
     * Read only when the shared Picasso is first created, so the context passed on the first load
     * is the one Picasso keeps.
     */
    private Context context;
    private ImageView imageView;
    private String url;
    /**
     * Drawable resource ids for the error and placeholder images; 0 means unset.
     */
    private int error;
    private int placeholder;
    /**
     * Corner radius in pixels of the fitted bitmap; 0 turns rounding off.
     */
    private int radius;
    private int appIcon;

    private ImageDownload(Builder builder) {
        context = builder.context;
        imageView = builder.imageView;
        url = builder.url;
        error = builder.error;
        placeholder = builder.placeholder;
        radius = builder.radius;
        appIcon = builder.appIcon;
    }

    /**
     * Carrega a imagem com picasso.
     */
    public void loadImage() {
        // Picasso's into() must run on the main thread, so the whole request is posted there.
        UiThreadUtil.runOnUiThread(() -> {
            // Checked and assigned only inside this main-thread block, so concurrent loads cannot
            // create two instances.
            if (picasso == null) {
                picasso = new Picasso.Builder(context)
                        .listener((picasso1, uri, exception) -> Logger.log("Error ao carregar imagem", exception))
                        .build();
            }
            // appIcon is the source when no url is present. Picasso refuses a resource id of 0, so
            // with neither the request loads nothing and shows the placeholder.
            RequestCreator request = picasso.load(url);
            // A URL always wins: url "x" with appIcon 5 loads "x", and only a null url with
            // appIcon 5 loads the resource.
            if (url == null && appIcon != 0) {
                request = picasso.load(appIcon);
            }
            request
                    .fit()
                    .centerCrop()
                    .transform(new RoundTransformation(radius));
            // An unset placeholder or error (0) is not passed on, as Picasso refuses it.
            if (placeholder != 0) {
                request.placeholder(placeholder);
            }
            if (error != 0) {
                request.error(error);
            }
            request.into(imageView);
        });
    }

    /**
     * Realiza o efeito de arredondamento no bitmap.
     */
    private class RoundTransformation implements Transformation {
        private final int radius;

        // A radius of 0 leaves the image unchanged
        public RoundTransformation(int radius) {
            this.radius = radius;
        }

        @Override
        public Bitmap transform(Bitmap source) {
            // With no rounding the same bitmap is returned, so nothing is recycled.
            if (this.radius == 0) {
                return source;
            }
            int w = source.getWidth();
            int h = source.getHeight();
            // ARGB_8888 keeps an alpha channel, so the cut-off corners can be transparent.
            Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(Color.BLACK);
            Rect rect = new Rect(0, 0, w, h);
            RectF rectF = new RectF(rect);
            // Clears the new bitmap to fully transparent before the mask is drawn.
            canvas.drawARGB(0, 0, 0, 0);
            canvas.drawRoundRect(rectF, this.radius, this.radius, paint);
            // SRC_IN draws source pixels only where the black rounded rectangle already is, which
            // gives the source the rectangle's rounded outline.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(source, rect, rect, paint);
            // Picasso expects a transformation that returns a new bitmap to recycle its input.
            if (source != output) {
                source.recycle();
            }
            return output;
        }

        @Override
        public String key() {
            // The cache key includes the radius, so one image rounded at 8 and at 12 is cached as
            // "round8" and "round12".
            return "round" + radius;
        }
    }

    /**
     * Unset fields stay at null or 0, which loadImage treats as no URL, no icon, no placeholder,
     * no error image and no rounding.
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


        /**
         * Nothing is validated here; the context and ImageView are first used when loadImage runs.
         */
        public ImageDownload build() {

            return new ImageDownload(this);
        }
    }
}
