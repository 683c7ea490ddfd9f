/*
 * Reads details of an installed package through PackageManager and ActivityManager: the SHA-1
 * thumbprint of its first signing certificate as lowercase hex, its version name, and the package
 * of the most recent task. getMd5FingerprintFromPackage chains signature lookup, X.509 parsing,
 * SHA-1 digest and hex conversion. The lookup and parse steps catch their exceptions and return
 * null instead.
 */
package com.alibaba.ailabs.geniesdk.client;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.List;

public class AppUtils
{
    
    /**
     * Returns null when the package or its signature cannot be read or parsed.
     */
    public static String getMd5FingerprintFromPackage(Context context, String packagename)
    {
        byte[] sign = getSignatureFromPackage(context, packagename);
        if(null != sign)
        {
            return getMd5FingerprintFromSign(sign);
        }
        
        return null;
    }
    
    private static String getMd5FingerprintFromSign(byte[] sign)
    {
        String fingerprint = null;
        CertificateFactory cf;
        try
        {
            cf = CertificateFactory.getInstance("X.509");
            X509Certificate c = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(sign));
            fingerprint = getThumbPrint(c);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return fingerprint;
    }
    
    public static byte[] getSignatureFromPackage(Context context, String packagename)
    {
        byte[] result = null;
        try
        {
            PackageInfo info =
                    context.getPackageManager().getPackageInfo(packagename, PackageManager.GET_SIGNATURES);
            // Only the first signature is used. An unknown package throws NameNotFoundException,
            // which is caught below and gives null.
            Signature sign = info.signatures[0];
            result = sign.toByteArray();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return result;
    }
    
    private static String getThumbPrint(X509Certificate cert) throws NoSuchAlgorithmException, CertificateEncodingException
    {
        // The thumbprint is the SHA-1 of the DER-encoded certificate: 20 bytes, which become 40
        // hex characters.
        MessageDigest digest = MessageDigest.getInstance("SHA-1");
        byte[] b = digest.digest(cert.getEncoded());
        return bytesToHex(b);
    }
    
    private static String bytesToHex(byte[] sign)
    {
        char[] HEX_CHAR = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        StringBuffer buf = new StringBuffer(sign.length * 2);
        int bit;
        for(int i = 0; i < sign.length; i++)
        {
            // Masking before the shift drops sign extension. For byte 0xA3 (-93), (0xA3 & 0xF0) >>
            // 4 = 10 gives 'a' and 0xA3 & 0x0F = 3 gives '3', so the output is "a3".
            bit = (sign[i] & 0x0f0) >> 4;
            buf.append(HEX_CHAR[bit]);
            bit = sign[i] & 0x0f;
            buf.append(HEX_CHAR[bit]);
        }
        return buf.toString();
    }
    
    /**
     * Returns the package of the base activity of the most recently started task. get(0) throws if
     * the list is empty, and nothing is caught here.
     */
    public static String getTopPackage(Context context)
    {
        ActivityManager am = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(1);
        ComponentName cn = runningTaskInfos.get(0).baseActivity;
        return cn.getPackageName();
    }
    
    public static String getVerisonName(Context context, String packageName)
    {
        String versionName = null;
        try
        {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            versionName = info.versionName;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return versionName;
    }
    
}
