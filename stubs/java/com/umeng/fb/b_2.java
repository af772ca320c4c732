// Stand-in for Umeng feedback's SyncListener: b = replies received from the developer,
// a = user replies sent, both called on the main thread when a sync ends.
package com.umeng.fb;

import com.umeng.fb.e.b;

import java.util.List;

public interface b_2 {

    void b(List<b> replies);

    void a(List<b> replies);
}
