/*
 * Installs packages in Robolectric's package manager, using certificates loaded from PEM resources
 * beside the test, then checks what SignatureVerifier extracts. That covers the RSA modulus as a
 * decimal string, the issuer and subject names, null for a non-RSA key, null for absent or
 * unsigned packages, and the running app when the package name is null.
 */
package com.tencent.tp.signature;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.security.cert.CertificateFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Job 23 of PROJECT.md, on certificates made once with keytool (rsa.pem, ec.pem). */
@RunWith(RobolectricTestRunner.class)
public class SignatureVerifierTest
{
	/**
	 * Decimal form of the rsa.pem key's modulus, compared as a string.
	 */
	private static final String RSA_MODULUS = "9761806219949886313267525908873239847567272740774872363673010664334379605389048953129382190565366302230056352394085624511161855037830009092323540863991343";

	private Context context;
	private ShadowPackageManager packages;

	@Before
	public void setUp()
	{
		context = RuntimeEnvironment.getApplication();
		packages = shadowOf(context.getPackageManager());
	}

	private Signature[] signature(String pem) throws Exception
	{
		CertificateFactory factory = CertificateFactory.getInstance("X.509");
		// The Signature holds the certificate's DER encoding, which is how PackageInfo.signatures
		// carries it.
		return new Signature[] { new Signature(factory.generateCertificate(getClass().getResourceAsStream(pem)).getEncoded()) };
	}

	private void install(String packageName, Signature[] signatures)
	{
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		// A null array stands for an unsigned package.
		info.signatures = signatures;
		packages.installPackage(info);
	}

	@Test
	public void rsaCertificateGivesModulusIssuerAndSubject() throws Exception
	{
		install("com.example.rsa", signature("rsa.pem"));
		SignatureVerifier verifier = new SignatureVerifier(context, "com.example.rsa");
		assertEquals(RSA_MODULUS, verifier.getPublicKeyModulus());
		// Issuer and subject are equal because the certificate is self-issued.
		assertEquals("CN=ZP Test RSA, O=ZP", verifier.getIssuerDn());
		assertEquals("CN=ZP Test RSA, O=ZP", verifier.getSubjectDn());
	}

	@Test
	public void ecCertificateHasNoModulus() throws Exception
	{
		install("com.example.ec", signature("ec.pem"));
		SignatureVerifier verifier = new SignatureVerifier(context, "com.example.ec");
		// An EC key has no modulus, so the answer is null instead of an exception.
		assertNull(verifier.getPublicKeyModulus());
		assertEquals("CN=ZP Test EC, O=ZP", verifier.getSubjectDn());
	}

	@Test
	public void unknownOrUnsignedPackageGivesNull()
	{
		assertNull(new SignatureVerifier(context, "com.example.absent").getIssuerDn());
		install("com.example.unsigned", null);
		assertNull(new SignatureVerifier(context, "com.example.unsigned").getSubjectDn());
	}

	@Test
	public void nullPackageNameReadsTheRunningApp() throws Exception
	{
		// Robolectric has already installed the running app, so its stored PackageInfo is edited
		// in place instead of installing a second one.
		packages.getInternalMutablePackageInfo(context.getPackageName()).signatures = signature("ec.pem");
		assertEquals("CN=ZP Test EC, O=ZP", new SignatureVerifier(context, null).getSubjectDn());
	}
}
