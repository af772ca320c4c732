// Stand-in for Volley's VolleyError under the name the app uses; wraps the served Volley's error.
package com.a.a;

import com.android.volley.VolleyError;

public class t extends VolleyError {

    public t(VolleyError cause) {
        super(cause);
    }
}
