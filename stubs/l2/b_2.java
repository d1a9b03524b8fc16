package l2;

import android.app.Activity;

/**
 * Stand-in for the consent SDK's form (not rebuilt here). No form is ever available, so showing
 * one only reports its dismissal.
 */
public class b_2 {
	public interface a_2 {
		void a(e_2 formError);
	}

	public void a(Activity activity, a_2 dismissListener) {
		dismissListener.a(null);
	}
}
