/*
 * Runnable that, whenever run, calls onQrcodeScanned on each listener gathered from its owner's
 * listeners collection, working from a snapshot list.
 */
package unnamed;

import com.tencent.mm.opensdk.diffdev.OAuthListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class QrcodeScanNotifier implements Runnable {

    public final OAuthHandler owner;

    public QrcodeScanNotifier(OAuthHandler owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // Copy the listeners first so callbacks can change the original list safely
        List arrayList = new ArrayList();
        arrayList.addAll(com.tencent.mm.opensdk.diffdev.a.a.a(this.owner.listeners));
        Iterator it = arrayList.iterator();
        // Each element is cast to OAuthListener, so any other entry would throw ClassCastException
        // and skip the listeners after it.
        while (it.hasNext()) {
            ((OAuthListener) it.next()).onQrcodeScanned();
        }
    }
}
