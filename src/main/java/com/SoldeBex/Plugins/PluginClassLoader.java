/*
 * Loads a plugin class out of a single jar and returns it as an IPlugin. The constructor records
 * the jar URL and its path, then loadPlugin decodes that path, scans the jar entries for the class
 * to use, turns the entry into a class name, and loads and instantiates it through this loader.
 * Its console messages come from a table built once by the static block.
 */
package com.SoldeBex.Plugins;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.NameRemapper;

import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * The class loader for plugins. Will load and return plugin classes
 */
	public class PluginClassLoader extends URLClassLoader {
		/**
		 * Constructor. 
		 * @param url The location of the plugin
		 */
		public PluginClassLoader(URL url) {
			// Using this class's own loader as parent lets plugin classes see IPlugin and the
			// other host types, so the instanceof test in loadPlugin can match.
			super(new URL[] { url }, PluginClassLoader.class.getClassLoader());
			try {
				this.url = url;
				// getPath keeps percent escapes, which is why loadPlugin decodes jarPath before
				// opening the jar.
				this.jarPath = url.getPath();
			}
			catch (Exception ex) {
				ExceptionMonitor.add(ex);
			}
		}
		/**
		 * Loads the plugin
		 * @return the loaded plugin
		 */
		public IPlugin loadPlugin() {
			Class<?> pluginClass;
			ExceptionMonitor[] exs = PluginManager.getExceptionMonitors();
			try {
				// The path is decoded in place, so a second call decodes the already decoded path
				// again.
				this.jarPath = URLDecoder.decode(this.jarPath, strings[8]);
				System.out.println(strings[15] + jarPath);
				JarFile jar = new JarFile(jarPath);
				System.out.println(strings[0]);
				Enumeration<JarEntry> enums = jar.entries();
				String pluginEntry = null;
				while (enums.hasMoreElements()) {
					JarEntry entry = enums.nextElement();
					String name = entry.getName();
					System.out.println(strings[11] + name);
					// When the plugin manager has exception monitors, the first entry in the jar
					// is taken as the plugin and the scan stops.
					if (exs != null) {
						pluginEntry = name;
						break;
					}
					// Otherwise every matching entry overwrites entryName, so the last match in
					// jar order wins.
					if (!name.contains(strings[1]) && name.endsWith(strings[4])
							&& (name.contains(strings[16]) || name.contains(strings[6]) || name.contains(strings[7]) || name.contains(strings[9]))) {
						this.entryName = name;
						System.out.println(strings[13] + entryName);
					}
				}
				if (pluginEntry == null) {
					System.out.println(strings[10] + entryName);
					// Drops the last six characters and turns slashes into dots, so an entry
					// "a/b/Plug" followed by six more characters becomes "a.b.Plug".
					this.entryName = this.entryName.substring(0, this.entryName.length() - 6);
					System.out.println(strings[3] + this.entryName);
					this.entryName = this.entryName.replace("/", ".");
					pluginEntry = this.entryName;
				}

				String className = NameRemapper.remapDescriptor(pluginEntry);
				// Loads with initialization through this loader, so the plugin's static
				// initializers run here.
				pluginClass = Class.forName(className, true, this);
				System.out.println(strings[2] + entryName);
				if (pluginClass == null) {
					return null;
				}
				System.out.println(strings[5] + pluginClass.getCanonicalName());
				// Needs an accessible no-argument constructor; any failure is logged below and
				// null is returned.
				Object instance = pluginClass.newInstance();
				System.out.println(strings[14] + IPlugin.class.getName());
				if (instance instanceof IPlugin) {
					return (IPlugin) instance;
				} 
				else {
					System.out.println(strings[12]);
					return null;
				}
			} catch (Exception ex) {
				ExceptionMonitor.add(ex);
				return null;
			}
		}
		/**
		 * Stays empty if no entry matched, and then the substring call above throws and loadPlugin
		 * returns null.
		 */
		protected String entryName = ""; // jar entry of the plugin class
		protected String jarPath; // jar file location
		protected URL url; // Plugin location
		
		private static final String[] strings;
		// Decodes the messages used by loadPlugin
		static {
			// Builds the 17-entry table: each chunk's length is read from the character before it,
			// and each character is XORed with a key (14, later 44) combined with a mask chosen by
			// position modulo 7.
			String[] decoded = new String[17];
			int count = 0;
			String data = "";
			int dataLength = "".length();
			char chunkLength = '\u0016';
			int pos = -1;
			decode: while (true) {
				int key = 14;
				pos++;
				String chunk = data.substring(pos, Math.min(pos + chunkLength, data.length()));
				int pass = -1;
				while (true) {
					char[] chars = chunk.toCharArray();
					for (int k = 0; k < chars.length; k++) {
						int mask;
						switch (k % 7) {
							case 0:
								mask = 61;
								break;
							case 1:
								mask = 1;
								break;
							case 2:
								mask = 43;
								break;
							case 3:
								mask = 66;
								break;
							case 4:
								mask = 27;
								break;
							case 5:
								mask = 58;
								break;
							default:
								mask = 61;
								break;
						}
						chars[k] = (char) (chars[k] ^ (key ^ mask));
					}
					String value = new String(chars).intern();
					switch (pass) {
						case 0:
							decoded[count++] = value;
							if ((pos += chunkLength) < dataLength) {
								chunkLength = data.charAt(pos);
								break;
							}
							break decode;
						default:
							decoded[count++] = value;
							if ((pos += chunkLength) < dataLength) {
								chunkLength = data.charAt(pos);
								continue decode;
							}
							data = "";
							dataLength = "".length();
							chunkLength = '\u0012';
							pos = -1;
							break;
					}
					key = 44;
					pos++;
					chunk = data.substring(pos, Math.min(pos + chunkLength, data.length()));
					pass = 0;
				}
			}
			strings = decoded;
		}
}
