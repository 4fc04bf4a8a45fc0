/*
 * Lets a data-import plugin start, stop, check, reset and run its configuration.
 */
package com.SoldeBex.Plugins;

// A configuration service a data-import plugin is given; each call reports success.
public interface IPluginConfigService {
	boolean start();
	boolean stop();
	boolean checkConfig();
	boolean reset();
	boolean run();
}
