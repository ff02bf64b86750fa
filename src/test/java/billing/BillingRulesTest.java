/*
 * Checks AppGlobals.verifyPurchase with an RSA key pair generated for the run. The data is signed
 * with SHA1withRSA, and both the signature and the encoded public key are passed as unwrapped
 * Base64. One key then serves one accepting case and two rejecting ones.
 */
package billing;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import gf.AppGlobals;

@RunWith(RobolectricTestRunner.class)
public class BillingRulesTest {

    // A key made here checks the verifier only; the app itself has none.
    @Test
    public void verifyPurchaseAcceptsOnlyTheKeysSignatureOverTheExactData() throws Exception {
        KeyPair pair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        String data = "{\"productId\":\"one_month\"}";
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(pair.getPrivate());
        signer.update(data.getBytes(StandardCharsets.UTF_8));
        String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
        String key = Base64.encodeToString(pair.getPublic().getEncoded(), Base64.NO_WRAP);

        assertTrue(AppGlobals.verifyPurchase(key, data, signature));
        // Appending a single space changes the signed bytes, so the same signature must no longer
        // verify.
        assertFalse(AppGlobals.verifyPurchase(key, data + " ", signature));
        // A null key is expected to give false, not to throw.
        assertFalse(AppGlobals.verifyPurchase(null, data, signature));
    }
}
