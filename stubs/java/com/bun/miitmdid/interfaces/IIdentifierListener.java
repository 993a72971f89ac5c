// Stand-in for the MSA OAID SDK's IIdentifierListener, written from this app's calls; not that SDK's code.
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
