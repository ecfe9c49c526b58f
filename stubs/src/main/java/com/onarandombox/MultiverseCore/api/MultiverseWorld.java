package com.onarandombox.MultiverseCore.api;

/**
 * Stand-in for Multiverse-Core's MultiverseWorld: a world that Multiverse-Core manages.
 */
public interface MultiverseWorld {
	String getName();
}
