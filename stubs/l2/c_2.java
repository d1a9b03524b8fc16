package l2;

import android.app.Activity;

/**
 * Stand-in for the consent SDK's consent information (not rebuilt here): every update succeeds,
 * consent is not required (status 1) and no form is available.
 */
public class c_2 {
	public interface a_2 {
		void a(e_2 formError);
	}

	public interface b_2 {
		void a();
	}

	public boolean a() {
		return false;
	}

	/**
	 * Calls onSuccess before returning and ignores params, unlike the SDK, which requests consent
	 * information first.
	 */
	public void b(Activity activity, d_2 params, b_2 onSuccess, a_2 onFailure) {
		onSuccess.a();
	}

	public int c() {
		return 1;
	}
}
