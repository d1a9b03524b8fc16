/*
 * When the consent form is dismissed, decides through ScanListAct whether to show the form again
 * or to log the event. It reaches ScanListAct and the activity through the ConsentLoadListener
 * that showed the form.
 */
package gmin.app.personalradar.free;

import app.widget.ConsentChecker;

import l2.b_2;
import l2.e_2;

/**
 * On dismissal the form is loaded again unless the status is 3 and the checker allows showing it.
 * In that case the event is only logged.
 */
class ConsentDismissListener implements b_2.a_2 {
    final ConsentLoadListener loadListener;

    ConsentDismissListener(ConsentLoadListener loadListener) {
        this.loadListener = loadListener;
    }

    @Override // l2.b_2.a_2
    public void a(final e_2 consentError) {
        if (this.loadListener.scanListAct.consentInformation.c() == 3) {
            boolean valCan = new ConsentChecker().canShowForm(this.loadListener.activity);
            // canShowForm decides only when c() is 3; with any other value of c() the form is
            // always shown again.
            if (!valCan) {
                this.loadListener.scanListAct.showConsentForm(this.loadListener.activity);
            } else {
                this.loadListener.scanListAct.logConsentError(this.loadListener.activity, "onConsentFormDismissed()");
            }
        } else {
            this.loadListener.scanListAct.showConsentForm(this.loadListener.activity);
        }
    }
}
