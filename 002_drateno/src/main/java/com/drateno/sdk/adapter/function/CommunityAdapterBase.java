package com.drateno.sdk.adapter.function;

/**
 * The community part of a channel. The SDK calls nothing on it, so it has no members; a
 * channel's subclass only marks that the channel has this part.
 */
public abstract class CommunityAdapterBase {
}
