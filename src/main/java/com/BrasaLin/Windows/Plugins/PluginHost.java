package com.BrasaLin.Windows.Plugins;

/**
 * The window side of a loaded plugin (com.SoldeBex.Plugins.PluginManager): SegyImportPanel keeps a reference
 * to one; the panel reads files through PluginManager.currentPlugin() itself.
 */
public class PluginHost
{
}
