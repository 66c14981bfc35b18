// Stand-in for the Facebook SDK's GraphResponse, handed to the callback beside the answer's JSON
// object (the only part the app reads).
package com.facebook;

/**
 * No getError or getJSONObject here, unlike the SDK's.
 */
public class GraphResponse {
    GraphResponse() {
    }
}
