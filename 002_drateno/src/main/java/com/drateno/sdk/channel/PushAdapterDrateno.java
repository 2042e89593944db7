/*
 * Adds nothing to PushAdapterBase; all behavior is inherited unchanged.
 */
package com.drateno.sdk.channel;

import com.drateno.sdk.adapter.function.PushAdapterBase;

public class PushAdapterDrateno extends PushAdapterBase {
}
