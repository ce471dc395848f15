// Stand-in for the Facebook SDK's GraphResponse: passed to the callback; the app reads nothing
// from it.
package com.facebook;

public class GraphResponse {
    GraphResponse() {
    }
}
