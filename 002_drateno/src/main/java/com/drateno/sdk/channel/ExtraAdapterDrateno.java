/*
 * Adds nothing to ExtraAdapterBase; all behavior is inherited unchanged.
 */
package com.drateno.sdk.channel;

import com.drateno.sdk.adapter.function.ExtraAdapterBase;

public class ExtraAdapterDrateno extends ExtraAdapterBase {
}
