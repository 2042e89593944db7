/*
 * Adds nothing to UIAdapterBase; all behavior is inherited unchanged.
 */
package com.drateno.sdk.channel;

import com.drateno.sdk.adapter.function.UIAdapterBase;

public class UIAdapterDrateno extends UIAdapterBase {
}
