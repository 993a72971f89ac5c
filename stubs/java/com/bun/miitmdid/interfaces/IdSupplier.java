// Stand-in for the MSA OAID SDK's IdSupplier, written from this app's calls; not that SDK's code.
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    String getOAID();
}
