package com.brinelia.device.common.index;

/** Interface with common methods for indexes */
public interface IndexManager {
    boolean isNamespace();
}
