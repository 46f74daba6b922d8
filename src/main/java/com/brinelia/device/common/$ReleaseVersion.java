package com.brinelia.device.common;

import com.brinelia.linguafranca.wire.types.Version;

/**
 * Release version for version injection.
 */
public class $ReleaseVersion {
    public static final Version VERSION = Version.parse("0.1.0");

    private $ReleaseVersion() {
        // Hide constructor for utility class
    }


}
