// Stand-in for a show-case (guide tip) library's settings: the wait before each tip shows.
package com.guide;

public class GuideConfig {

    long delay;

    public void setDelay(long delay) {
        this.delay = delay;
    }
}
