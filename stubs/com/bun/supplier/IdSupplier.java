package com.bun.supplier;

/**
 * STAND-IN for the MSA OAID SDK's holder of the device's ids.
 */
public interface IdSupplier {

    String getOAID();
}
