/*
 * Looks up an application's sequence QUID and counter by application id, and advances the counter.
 */
package com.brinelia.device.common.application;

import com.brinelia.linguafranca.wire.types.QUID;

public interface ApplicationManager {

	public QUID getSequenceId(String applicationId);

	public long getSequenceValue(String applicationId);

	public long nextSequenceValue(String applicationId);
}
