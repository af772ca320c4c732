// Stand-in for Volley's ImageLoader under the names the app uses (b = ImageCache, c = ImageContainer,
// d = ImageListener); hands the work on to the served Volley's ImageLoader.
package com.a.a.a;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.a.a.t;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

public class h {

    public interface b {
        Bitmap a(String key);

        void a(String key, Bitmap bitmap);
    }

    public static class c {
        private final ImageLoader.ImageContainer container;

        c(ImageLoader.ImageContainer container) {
            this.container = container;
        }

        public Bitmap a() {
            return container.getBitmap();
        }
    }

    public interface d {
        void a(t error);

        void a(c response, boolean isImmediate);
    }

    private final ImageLoader loader;

    public h(RequestQueue queue, final b cache) {
        loader = new ImageLoader(queue, new ImageLoader.ImageCache() {
            @Override
            public Bitmap getBitmap(String url) {
                return cache.a(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.a(url, bitmap);
            }
        });
    }

    /** A listener that shows defaultRes while loading, the bitmap when it comes, else errorRes. */
    public static d a(ImageView view, int defaultRes, int errorRes) {
        final ImageLoader.ImageListener listener = ImageLoader.getImageListener(view, defaultRes, errorRes);
        return new d() {
            @Override
            public void a(t error) {
                listener.onErrorResponse(error);
            }

            @Override
            public void a(c response, boolean isImmediate) {
                listener.onResponse(response.container, isImmediate);
            }
        };
    }

    public c a(String url, final d listener, int maxWidth, int maxHeight) {
        return new c(loader.get(url, new ImageLoader.ImageListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.a(new t(error));
            }

            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                listener.a(new c(response), isImmediate);
            }
        }, maxWidth, maxHeight));
    }
}
