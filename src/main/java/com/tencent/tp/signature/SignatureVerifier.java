/*
 * Reads the signing certificate of an installed package through PackageManager and returns its RSA
 * modulus, issuer name or subject name as strings. The certificate is parsed from the first
 * signature on the first getter call and kept in a field for later calls. A null package name is
 * filled in from TssSdkRuntime. Each getter catches any Throwable and returns null, so a caller
 * cannot tell a missing package, a non-RSA key and a parse failure apart.
 */
package com.tencent.tp.signature;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.tencent.tp.TssSdkRuntime;

import java.io.ByteArrayInputStream;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;

public class SignatureVerifier {
    private Context context;
    private X509Certificate certificate;
    private String packageName;

    public SignatureVerifier(Context context, String packageName) {
        this.context = context;
        this.packageName = packageName;
    }

    private void ensureCertificate() throws Exception {
        // A load that found nothing leaves certificate null, so every later getter call repeats
        // the package lookup.
        if(null != certificate) {
            return;
        }

        loadCertificate();
    }

    private void loadCertificate() throws Exception {
        if(packageName == null) {
            // The resolved name is stored back in the field, so later loads skip this lookup.
            packageName = TssSdkRuntime.getPackageName();
            if(packageName == null) {
                return;
            }
        }

        PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
        if(info == null) {
            return;
        }

        Signature[] signatures = info.signatures;
        if(signatures == null) {
            return;
        }

        // Only the first signature is parsed; any further signers are ignored.
        if(signatures.length > 0) {
            byte[] certBlob = signatures[0].toByteArray();
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            this.certificate = (X509Certificate)cf.generateCertificate(new ByteArrayInputStream(certBlob));
        }
    }

    public String getPublicKeyModulus() {
        try {
            ensureCertificate();
            if(this.certificate == null) {
                return null;
            }

            PublicKey key = certificate.getPublicKey();
            String alg = key.getAlgorithm();
            // This is a substring test, so any algorithm name containing "RSA" passes, and the
            // cast below depends on it.
            if(alg == null || alg.indexOf("RSA") == -1) {
                return null;
            }
            
            RSAPublicKey rsaKey = (RSAPublicKey)key;
            // BigInteger.toString gives the modulus in decimal digits, not hex.
            return rsaKey.getModulus().toString();
        } catch(Throwable ex) {
        }

        return null;
    }

    public String getIssuerDn() {
        try {
            ensureCertificate();
            if(certificate == null) {
                return null;
            }

            return certificate.getIssuerDN().toString();
        } catch(Throwable ex) {
        }

        return null;
    }

    public String getSubjectDn() {
        try {
            ensureCertificate();
            if(certificate == null) {
                return null;
            }

            return certificate.getSubjectDN().toString();
        } catch(Throwable ex) {
        }

        return null;
    }
}
