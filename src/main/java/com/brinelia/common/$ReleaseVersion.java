/*
 * Exposes the release version, parsed once from a string, as a shared constant that cannot be
 * instantiated.
 */
package com.brinelia.common;

import com.brinelia.linguafranca.wire.types.Version;

public class $ReleaseVersion {
    public static final Version VERSION = Version.parse("0.3.0");

    private $ReleaseVersion() {}
}
