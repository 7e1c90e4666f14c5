package com.bun.supplier;

/**
 * STAND-IN for the MSA OAID SDK's callback with the device's ids.
 */
public interface IIdentifierListener {

    void OnSupport(boolean isSupport, IdSupplier idSupplier);
}
