/*
 * Pairs a protocol version with a release version, and both must be non-null. The one-argument
 * constructor uses CURRENT_PROTOCOL_VERSION as the protocol version. Equality and hashing use both
 * versions, and toString joins them with a comma, protocol version first.
 */
package com.brinelia.linguafranca.wire.types;

public class Header {

	/**
	 * The protocol version "0.3.0" is parsed once when the class loads and is shared by every
	 * header built with the one-argument constructor.
	 */
	public static final Version CURRENT_PROTOCOL_VERSION = Version.parse("0.3.0");

	private final Version protocolVersion;
	private final Version releaseVersion;

	public Header(Version releaseVersion) {
		this(CURRENT_PROTOCOL_VERSION, releaseVersion);
	}

	public Header(Version protocolVersion, Version releaseVersion) {
		if (protocolVersion == null) throw new IllegalArgumentException("protocolVersion must not be null");
		if (releaseVersion == null) throw new IllegalArgumentException("releaseVersion must not be null");
		this.protocolVersion = protocolVersion;
		this.releaseVersion = releaseVersion;
	}

	public Version getProtocolVersion() {
		return protocolVersion;
	}

	public Version getReleaseVersion() {
		return releaseVersion;
	}

	@Override
	public String toString() {
		return String.format("%s,%s", getProtocolVersion(), getReleaseVersion());
	}

	@Override
	public boolean equals(Object object) {
		if (this == object) return true;
		if (object == null || getClass() != object.getClass()) return false;
		Header other = (Header) object;
		return protocolVersion.equals(other.protocolVersion) && releaseVersion.equals(other.releaseVersion);
	}

	@Override
	public int hashCode() {
		int result = 1;
		result = 31 * result + protocolVersion.hashCode();
		result = 31 * result + releaseVersion.hashCode();
		return result;
	}

}
