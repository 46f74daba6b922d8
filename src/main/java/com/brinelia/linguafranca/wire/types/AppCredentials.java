/*
 * Immutable pair of an application id and a secret. The public constructor rejects nulls. Unless
 * the pair equals EMPTY, it also checks the id against the pattern and limits the secret to 16
 * bytes. An empty id with an empty secret therefore passes, because such a pair equals EMPTY.
 */
package com.brinelia.linguafranca.wire.types;

import java.util.regex.Pattern;

public class AppCredentials {

	public static final AppCredentials EMPTY = new AppCredentials();

	public static final int APP_SECRET_MAX_BYTES = 16;

	/**
	 * \A and \z anchor the whole string, so the id must be 3 to 64 characters drawn from letters,
	 * digits, '.', '_' and '-'.
	 */
	private static final Pattern appIdPattern = Pattern.compile("\\A[a-zA-Z0-9._-]{3,64}\\z");

	private final String appId;
	private final ByteSequence appSecret;

	public AppCredentials(String appId, ByteSequence appSecret) {
		if (appId == null) throw new IllegalArgumentException("appId must not be null");
		if (appSecret == null) throw new IllegalArgumentException("appSecret must not be null");

		this.appId = appId;
		this.appSecret = appSecret;

		// This check must come after both fields are assigned, because isEmpty calls equals, which
		// reads them.
		if (!isEmpty()) {
			if (!appIdPattern.matcher(appId).matches())
				throw new IllegalArgumentException("appId must conform to " + appIdPattern.pattern());

			if (appSecret.size() > APP_SECRET_MAX_BYTES)
				throw new IllegalArgumentException("appSecret must be at most 16 bytes long, not " +
						appSecret.size());
		}
	}

	private AppCredentials() {
		appId = "";
		appSecret = ByteSequence.EMPTY;
	}

	public String getAppId() {
		return appId;
	}

	public ByteSequence getAppSecret() {
		return appSecret;
	}

	/**
	 * This compares by value with EMPTY (an empty id and an empty secret), not by identity.
	 */
	public boolean isEmpty() {
		return equals(EMPTY);
	}

	@Override
	public String toString() {
		return isEmpty() ? "<empty>" : String.format("<%s/%s>", appId, appSecret);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		AppCredentials that = (AppCredentials) o;
		if (!appId.equals(that.appId)) return false;
		if (!appSecret.equals(that.appSecret)) return false;
		return true;
	}

	@Override
	public int hashCode() {
		int result = appId.hashCode();
		result = 31 * result + appSecret.hashCode();
		return result;
	}

}
