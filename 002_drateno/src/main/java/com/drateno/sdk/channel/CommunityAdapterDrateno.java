/*
 * Adds nothing to CommunityAdapterBase; all behavior is inherited unchanged.
 */
package com.drateno.sdk.channel;

import com.drateno.sdk.adapter.function.CommunityAdapterBase;

public class CommunityAdapterDrateno extends CommunityAdapterBase {
}
