/*
 * Receives the loaded form and stores it on ScanListAct. It then either logs and stops, or marks
 * the state as loaded and shows the form with a ConsentDismissListener built on this listener, so
 * that a dismissal can lead back to showing the form again.
 */
package gmin.app.personalradar.free;

import app.widget.ConsentChecker;

import android.app.Activity;

import l2.b_2;
import l2.f_2;

/**
 * Shows the loaded consent form only when the status is 2 or the checker refuses, and only while
 * the activity is not finishing.
 */
class ConsentLoadListener implements f_2.b_2 {
    final ScanListAct scanListAct;
    final Activity activity;

    @Override // l2.f_2.b_2
    public void b(b_2 consentForm) {
        ConsentChecker mConsentChecker = new ConsentChecker();
        // Stored before the checks, so ScanListAct keeps the form even when it is not shown.
        this.scanListAct.consentForm = consentForm;
        // Returns early only when c() is not 2 and canShowForm is true; every other combination
        // goes on to show the form.
        if (this.scanListAct.consentInformation.c() != 2 && mConsentChecker.canShowForm(this.activity)) {
            this.scanListAct.logConsentError(this.activity, "onConsentFormLoadSuccess() ConsentStatus != REQUIRED");
            return;
        }
        // Marks the form as loaded before showing it.
        this.scanListAct.consentState = this.scanListAct.stateLoaded;
        // The state is already loaded at this point, even when the activity is finishing and
        // nothing is shown.
        if (this.scanListAct.isFinishing()) {
            return;
        }
        this.scanListAct.consentForm.a(this.activity, new ConsentDismissListener(this));
    }

    ConsentLoadListener(ScanListAct scanListAct, Activity activity) {
        this.scanListAct = scanListAct;
        this.activity = activity;
    }
}
