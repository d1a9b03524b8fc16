package R0;

/**
 * Stand-in for the ad SDK's banner view (not rebuilt here): destroy (a), pause (c) and resume (d)
 * do nothing.
 */
public class i_2 {
	public void a() {
	}

	public void c() {
	}

	public void d() {
	}
}
