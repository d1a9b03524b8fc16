package l2;

/**
 * Stand-in for the consent SDK's error (not rebuilt here): a() is the error code.
 */
public class e_2 {
	private final int code;

	public e_2(int code) {
		this.code = code;
	}

	public int a() {
		return code;
	}
}
