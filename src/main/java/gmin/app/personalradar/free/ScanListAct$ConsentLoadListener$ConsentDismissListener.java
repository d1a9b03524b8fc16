package gmin.app.personalradar.free;

import app.widget.ConsentChecker;

import l2.b_2;
import l2.e_2;

/**
 * On dismissal the form is loaded again unless the status is 3 and the checker allows showing it.
 * In that case the event is only logged.
 */
class ScanListAct$ConsentLoadListener$ConsentDismissListener implements b_2.a_2 {
    final ScanListAct$ConsentLoadListener this$1;

    ScanListAct$ConsentLoadListener$ConsentDismissListener(ScanListAct$ConsentLoadListener this$1) {
        this.this$1 = this$1;
    }

    @Override // l2.b_2.a_2
    public void a(final e_2 consentError) {
        if (this.this$1.this$0.consentInformation.c() == 3) {
            boolean valCan = new ConsentChecker().canShowForm(this.this$1.activity);
            if (!valCan) {
                this.this$1.this$0.showConsentForm(this.this$1.activity);
            } else {
                this.this$1.this$0.logConsentError(this.this$1.activity, "onConsentFormDismissed()");
            }
        } else {
            this.this$1.this$0.showConsentForm(this.this$1.activity);
        }
    }
}
