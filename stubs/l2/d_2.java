package l2;

/**
 * Stand-in for the consent SDK's request parameters and their builder (not rebuilt here).
 */
public class d_2 {
	public static class a_2 {
		/**
		 * Drops the flag, unlike the SDK builder, which keeps it.
		 */
		public a_2 b(boolean underAgeOfConsent) {
			return this;
		}

		public d_2 a() {
			return new d_2();
		}
	}
}
