package l2;

import android.content.Context;

/**
 * Stand-in for the consent SDK's entry point (not rebuilt here): a() hands out the consent
 * information, and b() loads a form, which never exists here, so it reports error 1.
 */
public class f_2 {
	public interface a_2 {
		void a(e_2 formError);
	}

	public interface b_2 {
		void b(l2.b_2 consentForm);
	}

	public static c_2 a(Context context) {
		return new c_2();
	}

	public static void b(Context context, b_2 onLoaded, a_2 onFailure) {
		onFailure.a(new e_2(1));
	}
}
