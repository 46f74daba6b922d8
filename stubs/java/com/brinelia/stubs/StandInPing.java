/* Stand-in for the Brinelia service (which can't be had here): its Ping service answers true. */
package com.brinelia.stubs;

import com.brinelia.common.Ping;
import com.brinelia.linguafranca.wire.types.InterchangeHeader;
import com.brinelia.linguafranca.wire.types.Result;
import com.brinelia.linguafranca.wire.types.Success;

class StandInPing implements Ping.ServiceInterface {

    public Result<Boolean> ping() {
        return new Success<>(true);
    }

    public void _cancelOperation(InterchangeHeader header) {
    }
}
