// Stand-in for the chip maker's OTA helper OTAcrcCalcul (not served). Its only caller,
// OtaActivity.rewriteDataAndCRC, is never called: a plain stand-in that does nothing.
package com.beken.brtest.brtest;

public class OTAcrcCalcul {

    public OTAcrcCalcul(byte[] buffer, boolean rewrite, int length) {
    }
}
