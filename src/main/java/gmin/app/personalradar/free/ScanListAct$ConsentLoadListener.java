package gmin.app.personalradar.free;

import app.widget.ConsentChecker;

import android.app.Activity;

import l2.b_2;
import l2.f_2;

/**
 * Shows the loaded consent form only when the status is 2 or the checker refuses, and only while
 * the activity is not finishing.
 */
class ScanListAct$ConsentLoadListener implements f_2.b_2 {
    final ScanListAct this$0;
    final Activity activity;

    @Override // l2.f_2.b_2
    public void b(b_2 consentForm) {
        ConsentChecker mConsentChecker = new ConsentChecker();
        this.this$0.consentForm = consentForm;
        if (this.this$0.consentInformation.c() != 2 && mConsentChecker.canShowForm(this.activity)) {
            this.this$0.logConsentError(this.activity, "onConsentFormLoadSuccess() ConsentStatus != REQUIRED");
            return;
        }
        // Marks the form as loaded (stateLoaded) before showing it.
        this.this$0.consentState = 2;
        if (this.this$0.isFinishing()) {
            return;
        }
        this.this$0.consentForm.a(this.activity, new ScanListAct$ConsentLoadListener$ConsentDismissListener(this));
    }

    ScanListAct$ConsentLoadListener(ScanListAct this$0, Activity activity) {
        this.this$0 = this$0;
        this.activity = activity;
    }
}
