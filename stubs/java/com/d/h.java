// Stand-in for a show-case (guide tip) library's settings under obfuscated names: GuideConfig.
package com.d;

import com.guide.GuideConfig;

public class h extends GuideConfig {

    public void a(long delay) {
        setDelay(delay);
    }
}
