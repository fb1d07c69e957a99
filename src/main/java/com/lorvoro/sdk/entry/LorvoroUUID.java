/*
 * Serializable holder of one public, mutable device id string, set by the constructor.
 */
package com.lorvoro.sdk.entry;

import java.io.Serializable;

/**
 * Device id kept in uuid.cfg.
 */
public class LorvoroUUID implements Serializable {

    private static final long serialVersionUID = 1L;

    public String uuid;

    public LorvoroUUID(String uuid) {
        this.uuid = uuid;
    }
}
