/*
 * Checks that a text was signed by the private key matching any one of a fixed set of embedded
 * certificates. The public entry point tries each certificate in list order; the private overload
 * parses that certificate and runs an SHA256withRSA check through the "BC" provider. Both the
 * UTF-8 content bytes and the Base64-decoded signature have trailing zero bytes removed before the
 * check. Every failure is logged and reported as false, never thrown.
 */
package at.lineapp.droid.utils.qr;

import android.util.Base64;

import at.lineapp.droid.utils.LogUtils;

import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Arrays;

import org.slf4j.Logger;

public class SignatureHandler {

	private static Logger Log = LogUtils.create(SignatureHandler.class);

	/**
	 * Base64-encoded X.509 certificates, held in the order they are tried; appending one here lets
	 * signatures from its key pass.
	 */
	private static final ArrayList<String> certificates = new ArrayList<String>() {
		{
			add("MIICLDCCAZWgAwIBAgIBATANBgkqhkiG9w0BAQ0FADBcMQswCQYDVQQGEwJBVDEPMA0GA1UECBMGVmllbm5hMQ8wDQYDVQQHEwZWaWVubmExFTATBgNVBAoTDExJTkVBUFAgR21iSDEUMBIGA1UECxMLSGVhZHF1YXJ0ZXIwHhcNMTQwODE1MDgwMDAwWhcNMTUxMTE1MDgwMDAwWjBcMQswCQYDVQQGEwJBVDEPMA0GA1UECBMGVmllbm5hMQ8wDQYDVQQHEwZWaWVubmExFTATBgNVBAoTDExJTkVBUFAgR21iSDEUMBIGA1UECxMLSGVhZHF1YXJ0ZXIwgZ8wDQYJKoZIhvcNAQEBBQADgY0AMIGJAoGBALORXeYfenA+NQiwnrKVf+CWllnOKfVFgydWel0KbKRLzY04WgZJhKuseyRFshFlUDqe1zXW+nRHImeIXhT+yL7f13d3ujuS5tQByqh42/TUm53ReEIOIhHiBRFsYiP6Mk0/mVh5Tulp/887oR6NCuk41MI8I2oQdrtzP3hpkua7AgMBAAEwDQYJKoZIhvcNAQENBQADgYEAK5LQ0Pr8mB1I8WmvTVOq0BdTHKwkU7bC8KT4ZnpuT2kaXk7kwWGWT9pK0AErtTH45+BgB7z3bCgHqSyV4wgoMGOKxxMmfDhTv1LniRON5fMQo3sNeAOa4wDD4dY9zeK1pIRuHNiUR+1miJ1aHfpJ3fGzIcaS1f0eAdBLVv1uSUs=");
			add("MIICQTCCAaqgAwIBAgIBBTANBgkqhkiG9w0BAQ0FADBcMQswCQYDVQQGEwJBVDEPMA0GA1UECBMGVmllbm5hMQ8wDQYDVQQHEwZWaWVubmExFTATBgNVBAoTDExJTkVBUFAgR21iSDEUMBIGA1UECxMLSGVhZHF1YXJ0ZXIwHhcNMTUwODE1MDgwMDAwWhcNMTYxMTE1MDgwMDAwWjBxMQswCQYDVQQGEwJBVDEPMA0GA1UECBMGVmllbm5hMQ8wDQYDVQQHEwZWaWVubmExFTATBgNVBAoTDExJTkVBUFAgR21iSDEUMBIGA1UECxMLSGVhZHF1YXJ0ZXIxEzARBgNVBAMTCkxJTkVBUFAgSVQwgZ8wDQYJKoZIhvcNAQEBBQADgY0AMIGJAoGBANbdW4/gLTMZvL6LPlv6p1Naz9na6U+BeUmm8yk/WsMRvvU3SScFSLY5MHyaj5tza//gGXuTU6bU6keHtefLhQxwow4tfADQhqVeVVxj+MvjpZzzgMRpOhUBDWD8uXR0+U0gDSS9k5ZvAwrXuYghMvJFTFkeC7Df/O3IoJlKnH15AgMBAAEwDQYJKoZIhvcNAQENBQADgYEAbQ5UIb/cf5unfqgJXHqxe9uTFT9JAK2ORoLtedtOajnsdDtX+FNEn8KC5rcveikFzhHHIxJefYEJte+mOgnj5ZDM+j6vXrKh267uS0HuydD5XVMzHtyIwusyV4JQjLBi/TjOB9n4xc67ImotLTiuzAYeQFT7Ary1Nzi1qfrxfos=");
			add("MIICQTCCAaqgAwIBAgIBBzANBgkqhkiG9w0BAQ0FADBcMQswCQYDVQQGEwJBVDEPMA0GA1UECBMGVmllbm5hMQ8wDQYDVQQHEwZWaWVubmExFTATBgNVBAoTDExJTkVBUFAgR21iSDEUMBIGA1UECxMLSGVhZHF1YXJ0ZXIwHhcNMTYwNzI5MDgwMDAwWhcNMTcxMTI5MDgwMDAwWjBxMQswCQYDVQQGEwJBVDEPMA0GA1UECBMGVmllbm5hMQ8wDQYDVQQHEwZWaWVubmExFTATBgNVBAoTDExJTkVBUFAgR21iSDEUMBIGA1UECxMLSGVhZHF1YXJ0ZXIxEzARBgNVBAMTCkxJTkVBUFAgSVQwgZ8wDQYJKoZIhvcNAQEBBQADgY0AMIGJAoGBAN3I6gEZWdIOqvWU2r+2r1wSGGnugztCPhcUeUOcj7SaFoO9Nf1MngNeePQCBwK7+yXr2glxx95/iUB5XxSC46BRHa2NqFkqzQ26ybxk/61OIN2/GJacmNVvLdTMUGksUdZmUqH3MY2r2KnHg6dAJdfFmbXKparpb4eAyQ2JxRS3AgMBAAEwDQYJKoZIhvcNAQENBQADgYEAH6UUueltf+Sh2JdDoxIXHwc7D6Hc1ALqPDhqjoHG/PY/vvFHDX6k1HJFznsUGra+Ff2p8HbC38E7sJ49AAw0TBnkrcsxTvqk8nLCwc2Ukv8OFQ1EEtrs8T1FHZOxc4vXL3PhdNK3BgceHi8h5/wHTWjQTyEaDdQdSvDS9UEby/g=");
			add("MIICYzCCAcygAwIBAgIBCTANBgkqhkiG9w0BAQ0FADCBiTELMAkGA1UEBhMCQVQxDzANBgNVBAgTBlZpZW5uYTEPMA0GA1UEBxMGVmllbm5hMRUwEwYDVQQKEwxMSU5FQVBQIEdtYkgxCzAJBgNVBAsTAklUMRAwDgYDVQQDEwdMSU5FQVBQMSIwIAYJKoZIhvcNAQkBFhNzdXBwb3J0QGxpbmVhcHAucHJvMB4XDTE2MDkwNDA4MDAwMFoXDTE4MDkwNDA4MDAwMFowZTELMAkGA1UEBhMCQVQxDzANBgNVBAgTBlZpZW5uYTEPMA0GA1UEBxMGVmllbm5hMRUwEwYDVQQKEwxMSU5FQVBQIEdtYkgxCzAJBgNVBAsTAklUMRAwDgYDVQQDEwdMSU5FQVBQMIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC5eLOWvUmVsBOVftnXf8Rnbgqz70OgNu4AEsQAM5ozcrkuBZc5e/iXBEVAx1ZGOLy6rY/Lc92NnV1Qtb4ggfyJWXodPIl4b/3j29fqsibDSThphLi+WwzbwwqdKeNVd/uf78zUQmDSTPnkeB7Ci3xa/V9ZiXVq85C4kfkV6kWmwQIDAQABMA0GCSqGSIb3DQEBDQUAA4GBALLK9adlnrCh0a370Wi4YXZ+nOXB5L5/TEZWAyEEK+0UMZF43wyfYWSlpH5x88WAyPjQL0wBRFw4HAD6fxcUp1cMJf7eZUXm5hA2/jys8uLdWs3e4c2TXknIXD8OLz3uppNoSjapkqI0KBuXczWzJ003xxBOg+YDr82BfSeHD9X9");
		}
	};

	/**
	 * Returns true as soon as one certificate verifies, so later certificates are not parsed;
	 * returns false if none do, including when the signature is malformed.
	 */
	public static boolean isValidSignature(String content, String signature) {
		boolean isValid = false;
		for (String certificate : certificates) {
			isValid = isValidSignature(content, signature, certificate);
			if (isValid) // valid certificate found - return immediately
				break;
		}

		return isValid;
	}

	/**
	 * Each call parses the certificate again, and any exception, checked or not, becomes a logged
	 * false result.
	 */
	private static boolean isValidSignature(String content, String signature,
			String certificate) {

		boolean valid = false;

		try {
			// Asks for the "BC" provider by name; if it is not installed, NoSuchProviderException
			// is logged and the check fails.
			CertificateFactory certificateFactory = CertificateFactory
					.getInstance("X.509", "BC");

			Certificate cert = certificateFactory
					.generateCertificate(new ByteArrayInputStream(Base64
							.decode(certificate, Base64.DEFAULT)));

			if (cert == null)
				throw new CertificateException("asdf");

			PublicKey key = cert.getPublicKey();
			Signature verifier = Signature.getInstance("SHA256withRSA", "BC");
			verifier.initVerify(key);

			// The buffer returned by encode can have a backing array longer than the encoded text,
			// and array() returns all of it, so unused zero bytes may follow the content.
			byte[] data = Charset.forName("UTF-8").encode(content).array();

			// Drops those zero bytes; any zero bytes that really end the content are dropped too,
			// so signers must sign the same trimmed bytes.
			data = trim(data);

			verifier.update(data);
			byte[] signatureBytes = Base64.decode(signature, Base64.DEFAULT);
			// Trailing zero bytes are also removed from the decoded signature before it is
			// checked.
			signatureBytes = trim(signatureBytes);
			valid = verifier.verify(signatureBytes);

		} catch (CertificateException e) {
			Log.error("CERTIFICATE EXCEPTION " + e.getMessage());
		} catch (NoSuchAlgorithmException e) {
			Log.error("NO SUCH ALGORITHM");
		} catch (InvalidKeyException e) {
			Log.error("INVALID KEY");
		} catch (SignatureException e) {
			Log.error("SIGNATURE EXCEPTION");
		} catch (NoSuchProviderException e) {
			Log.error("NO SUCH PROVIDER");
		} catch (Exception e) {
			Log.error("exception checking signature", e);
		}

		return valid;

	}

	/**
	 * Returns a copy without trailing zero bytes, found by walking back from the last index.
	 * Example: [5, 0, 7, 0, 0] stops at index 2 and yields [5, 0, 7]; an all-zero or empty array
	 * yields an empty array.
	 */
	private static byte[] trim(byte[] bytes) {
		int i = bytes.length - 1;
		while (i >= 0 && bytes[i] == 0) {
			--i;
		}

		return Arrays.copyOf(bytes, i + 1);
	}

}
