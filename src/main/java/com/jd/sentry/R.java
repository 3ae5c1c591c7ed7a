package com.jd.sentry;

public final class R {
	private R() {
	}

	public static final class string {
		private string() {
		}

		public static final int jdsdk_name = 2131755147;

		public static final int privateKeyP2 = 2131755234;

		public static final int aes_seed = 2131755041;
	}
}
