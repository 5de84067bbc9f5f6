/*
 * Contract through which a finished request returns its response text.
 */
package com.zenrobex.genesis.intrfc;

public interface OnAsyncCompleteRequest {
    void asyncResponse(String result);
}
