/*
 * Stand-in for the part of com.google.android.gms.safetynet.SafetyNetApi (play-services-safetynet,
 * not served by the Maven repository reachable here) that MotherActivity names: the attestation
 * response and its JWS result. Nothing in the app starts an attestation.
 */
package com.google.android.gms.safetynet;

public interface SafetyNetApi {

    /** The result of an attestation: the signed JWS statement. */
    class AttestationResponse {

        private final String jwsResult;

        public AttestationResponse(String jwsResult) {
            this.jwsResult = jwsResult;
        }

        public String getJwsResult() {
            return jwsResult;
        }
    }
}
