/*
 * Manages a per-user feature license: loadPreferences fills the settings fields from environment
 * variables, falling back pair by pair to the user Preferences root, and savePreferences and
 * clearPreferences write those keys back. checkLicense records the feature name and version, then
 * either checks a license out through checkoutLicense or asks a config server through
 * checkOmegaConfig, depending on the plugin manager. If that fails, it shows a modal
 * LicenseDialog. checkoutLicense builds its license string from the settings in
 * buildFeatureString. Every label, key and format comes from a string table decoded once when the
 * class loads, so the static block must run before any other code reads it. One shared instance
 * comes from getInstance.
 */
package com.BrasaLin.Application;

import com.SoldeBex.Application.Environment;
import com.SoldeBex.Plugins.PluginManager;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.IChangeLog;
import com.macrovision.flexlm.FeatureSpecifier;
import com.macrovision.flexlm.FlexlmConstants;
import com.macrovision.flexlm.FlexlmException;
import com.macrovision.flexlm.License;
import com.macrovision.flexlm.VendorInfo;
import com.solvofen.omega.io.OmegaIoServer;

import java.io.File;
import java.util.prefs.Preferences;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Implementing the constants interface lets its constants be used here without qualification.
 */
public class LicenseManager implements FlexlmConstants 
{
	/**
	 * Each settings string starts empty in the constructor, and its setter turns null into empty,
	 * so the length() checks in loadPreferences and buildFeatureString need no null test.
	 */
	private String userId;
	private String hostId;
	private String displayName;
	private String company;
	private String port;
	private String server;
	private String featureKey;
	private String edition;
	
	private String build;
	private String serialNumber;
	
	private String ipAddress;
	private String alternatePath;
	
	private String licenseFilePath;
	
	/**
	 * Created by the first getInstance call and returned by every later one.
	 */
	protected static LicenseManager instance;
	/**
	 * Holds the result of the last checkLicense decision; isCheckedOut reports it.
	 */
	private boolean checkedOut;
	/**
	 * Holds the License from the last checkoutLicense call that reached its end; it stays null
	 * until then.
	 */
	protected License license;

	/**
	 * Set by checkLicense and checked by checkoutLicense, which rejects a null or empty name or
	 * version.
	 */
	public String featureName;
	public String featureVersion;
	
	/**
	 * Recomputed by each buildFeatureString call, so it reflects the path as of the last build.
	 */
	public static Boolean fileExists;
	
	/**
	 * Text of the last checkoutLicense failure, prefixed with strings[7] for a FlexlmException and
	 * strings[46] otherwise. A later success does not clear it.
	 */
	private String errorMessage;
	
	/**
	 * Prints each field after the caller's prefix and a label from the table. A failure goes to
	 * ExceptionMonitor instead of reaching the caller.
	 */
	public void dumpConfig(String prefix)
	{
		try
		{
			System.out.println(prefix + strings[75] + userId);
			System.out.println(prefix + strings[57] + hostId);
			System.out.println(prefix + strings[43] + displayName);

			System.out.println(prefix + strings[74] + company);
			System.out.println(prefix + strings[9] + port);
			System.out.println(prefix + strings[73] + server);

			System.out.println(prefix + strings[8] + featureKey);
			System.out.println(prefix + strings[39] + featureKey);
			System.out.println(prefix + strings[39] + featureKey);
			System.out.println(prefix + strings[39] + featureKey);
			
			System.out.println(prefix + strings[39] + featureKey);
			System.out.println(prefix + strings[39] + featureKey);
			System.out.println(prefix + strings[17] + licenseFilePath);
			System.out.println(prefix + strings[64] + featureName);		
			System.out.println(prefix + strings[62] + featureVersion);
			System.out.println(prefix + strings[31] + errorMessage);				
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Protected, so outside code reaches the object through getInstance. The constructor sets
	 * every string to empty before anything can read it.
	 */
	protected LicenseManager() 
	{
		checkedOut = false;
		featureName = "";
		featureVersion = "";
		errorMessage = "";
		
		hostId = "";
		userId = "";
		port = "";
		displayName = "";
		server = "";
		company = "";
		
		featureKey = "";
		edition = "";
		build = "";
		serialNumber = "";
		
		ipAddress = "";
		alternatePath = "";
		
		licenseFilePath = "";
		
		// When the check on Environment.e holds for strings[60], every stored preference is
		// blanked before any load can read it.
		if (Environment.e.containsValue(strings[60]))
			clearPreferences();
	}

	/**
	 * Writes an empty value rather than removing each key. It covers the same thirteen keys that
	 * savePreferences writes.
	 */
	private void clearPreferences() 
	{
		try
		{
			Preferences prefs = Preferences.userRoot();
			prefs.put(strings[29], "");
			prefs.put(strings[58], "");
			prefs.put(strings[42], "");
			
			prefs.put(strings[6], "");
			prefs.put(strings[38], "");

			prefs.put(strings[15], "");
			prefs.put(strings[55], "");

			prefs.put(strings[52], "");
			prefs.put(strings[71], "");
			
			prefs.put(strings[16], "");
			
			prefs.put(strings[68], "");

			prefs.put(strings[61], "");
			prefs.put(strings[65], "");			
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	/**
	 * Environment variables are read first. For each pair, if its leading field is still empty,
	 * both fields of the pair are then taken from preferences. A pair read this way replaces any
	 * environment value in the second field.
	 */
	public void loadPreferences() 
	{
		try
		{
			Preferences prefs = Preferences.userRoot();
			
			// Each inner catch rethrows, so one failure skips all later steps and ends in the
			// outer handler, which logs it.
			try
			{
				setHostId(System.getenv(strings[37]));
				setPort(System.getenv(strings[66]));
				setServer(System.getenv(strings[51]));
	
				setUserId(System.getenv(strings[25]));				
				setDisplayName(System.getenv(strings[2]));
				setCompany(System.getenv(strings[26]));
	
				setEdition(System.getenv(strings[35]));
				setFeatureKey(System.getenv(strings[13]));
	
				setSerialNumber(System.getenv(strings[12]));
				setBuild(System.getenv(strings[67]));			
	
				setAlternatePath(System.getenv(strings[32]));
				setIpAddress(System.getenv(strings[19]));
							
				// Example: if the environment supplies a company but no server, both server and
				// company are replaced by their stored values, and the environment's company is
				// lost.
				if (server.length() == 0)
				{
					setServer(prefs.get(strings[18], ""));
					setCompany(prefs.get(strings[21], ""));
				}
			}
			catch (Exception ex)
			{
				throw ex;
			}
			
			try
			{
				// Example: if the port variable is empty but the display-name variable holds a
				// value, both fields are reloaded from preferences, defaulting to empty.
				if (port.length() == 0 )
				{
					setPort(prefs.get(strings[24], ""));
					setDisplayName(prefs.get(strings[4], ""));
				}
			}
			catch (Exception ex)
			{
				throw ex;
			}
			
			try
			{
				if (hostId.length() == 0)
				{
					setHostId(prefs.get(strings[47], ""));
					setUserId(prefs.get(strings[14], ""));
				}
			}
			catch (Exception ex)
			{
				throw ex;
			}
			
			try
			{
				if (alternatePath.length() == 0)
				{
					setAlternatePath(prefs.get(strings[0], ""));
					setIpAddress(prefs.get(strings[76], ""));
					
				}
			}
			catch (Exception ex)
			{
				throw ex;
			}
			
			try
			{
				if (serialNumber.length() == 0)
				{
					setSerialNumber(prefs.get(strings[53], ""));			
					setBuild(prefs.get(strings[11], ""));
				}
			}
			catch (Exception ex)
			{
				throw ex;
			}
			
			try
			{
				if (edition.length() == 0)
				{
					setEdition(prefs.get(strings[69], ""));				
					setFeatureKey(prefs.get(strings[3], ""));	
				}							
			}
			catch (Exception ex)
			{
				throw ex;
			}	
			
			// The license file path has no environment source; it always comes from preferences.
			setLicenseFilePath(prefs.get(strings[41], ""));				
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}		
	}

	/**
	 * Every field is non-null because of the setters. That matters here, since Preferences.put
	 * rejects a null value.
	 */
	public void savePreferences()
	{
		try
		{
			Preferences prefs = Preferences.userRoot();
	
			prefs.put(strings[29], userId);
			prefs.put(strings[58], displayName);
			prefs.put(strings[42], company);
			
			prefs.put(strings[6], hostId);
			prefs.put(strings[38], port);
	
			prefs.put(strings[15], server);
			prefs.put(strings[52], featureKey);
			
			prefs.put(strings[16], build);
			prefs.put(strings[61], ipAddress);
	
			prefs.put(strings[71], edition);
			prefs.put(strings[68], serialNumber);
	
			prefs.put(strings[65], alternatePath);
	
			prefs.put(strings[55], licenseFilePath);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}		
	}

	/**
	 * Creates the instance on first use. It returns null only if construction throws, after
	 * printing the stack trace.
	 */
	public static LicenseManager getInstance() 
	{
		try
		{
			try
			{   		        
				if (instance == null) 
					instance = new LicenseManager();				
			}
			catch (Exception ex)
			{
				throw ex;
			}
				
	  		return instance;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return null;
	}

  	/**
  	 * If the vendor info cannot be built, the user sees an error dialog titled strings[20] and the
  	 * process exits with status 1, so the caller never gets a null.
  	 */
  	private static VendorInfo createVendorInfo() 
  	{
    	VendorInfo vi;
    	
    	vi = null;
    	try 
    	{
      		vi = new SyntheticEnsembleWorker();
    	} 
    	catch (FlexlmException ex) 
    	{
	      	JFrame f = new JFrame();
	      	JOptionPane.showMessageDialog(f, ex.getMessage(), strings[20],
	          	JOptionPane.ERROR_MESSAGE);
	      	System.exit(1);
    	}
    	
	    return vi;
  	}  
  
	/**
	 * Returns true when a checkout or config check succeeds. Otherwise it returns whatever the
	 * user's dialog reports, or false if anything throws.
	 */
	public Boolean checkLicense(String featureName, IChangeLog changeLog) 
	{
		LicenseDialog licenseDialog;
		JDialog dialog;
    	
		try
		{
			this.featureName = featureName;
			String version1 = changeLog.currentVersion();		
			// lastIndexOf of the empty string is the string's length. Example: for "2.1.0" it is
			// 5, so featureVersion becomes "2.1.0".
			featureVersion = version1.substring(0, version1.lastIndexOf(""));
			System.out.println(strings[49] + this.featureName);
			System.out.println(strings[36] + version1);
			System.out.println(strings[40] + featureVersion);
			
			try
			{
				// Only a passing config check without an override uses the config server. A
				// failing config check, or an allowed override, goes to checkoutLicense.
				if (PluginManager.singleton().checkConfig())
				{
					try
					{
						if (PluginManager.singleton().overrideOK())
						{ 
							System.out.println(strings[44]);
							checkedOut = this.checkoutLicense();
						}
						else
						{
							System.out.println(strings[10]);
							checkedOut = this.checkOmegaConfig();
						}
					}
					catch (Exception e)
					{
						throw e;
					}
				}
				else
				{
					System.out.println(strings[44]);
					checkedOut = this.checkoutLicense();
				}
			}
			catch (Exception e)
			{
				throw e;
			}
			
			// A success returns without any UI. On failure, the modal dialog blocks in setVisible
			// until it closes, and then its result is returned.
			if (checkedOut)
				return true;
			
			licenseDialog = new LicenseDialog(this);
			dialog = new JDialog(new JFrame(), true);
			
			dialog.add(licenseDialog);
			dialog.setTitle(strings[48] + this.featureName);
			dialog.pack();
			dialog.setLocationRelativeTo(null);
			dialog.setVisible(true);
						
		  	return licenseDialog.getResult();			
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
  	
		return false;
	}
  
	/**
	 * Validation failures throw plain Exceptions. These pass the inner FlexlmException handlers
	 * and reach the general handler, which prints the trace and sets errorMessage.
	 */
	public Boolean checkoutLicense() 
	{
	    try 
	    {
	    	try
	    	{
	    		if (this.featureName == null) 
	    			throw new Exception(strings[72]);
	    	}
	    	catch (FlexlmException ex)
	    	{
	    		throw ex;
	    	}

	    	try
	    	{
	    		if (this.featureName.length() == 0)
	    			throw new Exception(strings[28]);
	    	}
	    	catch (FlexlmException ex)
	    	{
	    		throw ex;
	    	}

	    	try
	    	{
		    	if (featureVersion == null) 
		    		throw new Exception(strings[33]);	    		
	    	}
	    	catch (FlexlmException ex)
	    	{
	    		throw ex;
	    	}	    		

	    	try
	    	{
	    		if (featureVersion.length() == 0) 
	    			throw new Exception(strings[5]);	    		   		
	    	}
	    	catch (FlexlmException ex)
	    	{
	    		throw ex;
	    	}	    		
	    	
	    				    	
	    	final FeatureSpecifier fs = new FeatureSpecifier(this.featureName, featureVersion);
	
	    	// An empty result, meaning no existing license file and no usable field pairs, fails
	    	// before any License is built.
	    	final String licenseString = this.buildFeatureString();

	    	try
	    	{
	    		System.out.println(strings[59] + licenseString);
	    		if (licenseString.length() == 0)
					throw new Exception(strings[54]);
	    	}
	    	catch (FlexlmException ex)
	    	{
	    		throw ex;
	    	}

	    	
	    	// createVendorInfo may end the process here. checkout(1) stores its result in
	    	// checkedOut, but checkLicense then replaces checkedOut with this method's return
	    	// value.
	    	final License l = new License(fs, licenseString, createVendorInfo(), null);
	    	System.out.println(strings[27] + licenseString);
	    	checkedOut = l.checkout(1);
	    	System.out.println(strings[45]);
	    	System.out.println(strings[23] + this.featureName + strings[50] + l.getFeatureSpecifier().getVersion() + strings[34] + l.getLicenseSource().getName());
	
	        license = l;
	    	
	    	return true;
	    } 
    	catch (FlexlmException fex) 
    	{
    		// License errors keep only their message; no stack trace is printed.
    		errorMessage = strings[7] + fex.getMessage();    	
    	} 
    	catch (Exception ex) 
    	{
    		ex.printStackTrace();
    		errorMessage = strings[46] + ex.getMessage();
    	}
	    
  		return false;
  	}

	/**
	 * The server is installed as the current plugin's config service before its check runs, so the
	 * plugin holds it whatever the outcome. Any exception is logged, and the result is false.
	 */
	private boolean checkOmegaConfig()
	{
	      try
	      {
	          System.out.println(strings[56]);	          
	          OmegaIoServer server = new OmegaIoServer();
	          PluginManager.singleton().currentPlugin().setConfigService(server);
	          return server.checkConfig();               
	      }
	      catch (Exception ex)
	      {
	          ExceptionMonitor.add(ex);
	      }
	        
	      return false;
	  }
	
  	public String getUserId() 
  	{
  		return userId;
  	}
  
  	/**
  	 * Like every setter here, it maps null to an empty string, keeping the no-null rule on the
  	 * settings fields.
  	 */
  	public void setUserId(String userId) 
  	{
  		if (userId == null) userId = "";

  		this.userId = userId;
  	}
  
  	public String getHostId() 
  	{
  		return hostId;
  	}
  
  	public void setHostId(String hostId) 
  	{
  		if (hostId == null) hostId = "";
  		
  		this.hostId = hostId;
  	}

  	public String getDisplayName() 
  	{
  		return displayName;
  	}
  
  	
  	public void setDisplayName(String displayName) 
  	{
  		if (displayName == null) displayName = "";
  		
  		this.displayName = displayName;
  	}

  	public String getPort() 
  	{
  		return port;
  	}
  
  	public void setPort(String port) 
  	{
  		if (port == null) port = "";
  		
  		this.port = port;
  	}
  	
  	public String getCompany() 
  	{
  		return company;
  	}
  
  	public void setCompany(String company) 
  	{
  		if (company == null) company = "";
  		
  		this.company = company;
  	}
  	
  	public String getServer() 
  	{
  		return server;
  	}
  
  	public void setServer(String server) 
  	{
  		if (server == null) server = "";
  		
  		this.server = server;
  	}
  	
  	public String getLicenseFilePath() 
  	{
  		return licenseFilePath;
  	}
  
  	public void setLicenseFilePath(String licenseFilePath) 
  	{
  		if (licenseFilePath == null) licenseFilePath = "";
  		
  		this.licenseFilePath = licenseFilePath;
  	}  
  	  	
  	/**
  	 * Concatenates the existing license file path with formatted field pairs. In each pair the
  	 * second field must be non-empty, and the first chooses the format: empty uses a one-argument
  	 * format, set uses the two-argument one. Example: hostId "h", userId "" gives
  	 * format(strings[1], "h"); with userId "u" it gives format(strings[30], "u", "h").
  	 */
  	public String buildFeatureString()
  	{
  		String licenseString = "";
  		
  		// An empty path gives false without touching the file system.
  		fileExists = (licenseFilePath.length() == 0) ? false : new File(licenseFilePath).exists();
  		
	  	if (fileExists)
	  		licenseString += licenseFilePath;
	  	
 		if ((licenseString.length() > 0) && !licenseString.endsWith(""))
 			licenseString += "";
 		
	  	// The feature named by strings[63], in any case, uses edition, serial-number and
	  	// alternate-path pairs. Any other feature uses host, port and server pairs.
	  	if (this.featureName.equalsIgnoreCase(strings[63]))
		{ 			
		  	// Here the edition must be set; the feature key picks between strings[22] with one
		  	// argument and strings[70] with two.
		  	if ((featureKey.length() == 0) && (edition.length() > 0))
		  		licenseString += String.format(strings[22], edition);
		  	
		  	if ((featureKey.length() > 0) && (edition.length() > 0))
		  		licenseString += String.format(strings[70], featureKey, edition);

		 	if ((licenseString.length() > 0) && !licenseString.endsWith(""))
		 		licenseString += "";
		  	
		  	if ((build.length() == 0) && (serialNumber.length() > 0))
		  		licenseString += String.format(strings[1], serialNumber);

		  	if ((build.length() > 0) && (serialNumber.length() > 0))
		  		licenseString +=  String.format(strings[30], build, serialNumber);
		 	
		 	if ((licenseString.length() > 0) && !licenseString.endsWith(""))
		 		licenseString += "";
		  	
		  	if ((ipAddress.length() == 0) && (alternatePath.length() > 0))
		  		licenseString += String.format(strings[1], alternatePath);

		  	if ((ipAddress.length() > 0) && (alternatePath.length() > 0))
		  		licenseString += String.format(strings[30], ipAddress, alternatePath);
		}
	  	else
	  	{
		  	if ((userId.length() == 0) && (hostId.length() > 0))
		  		licenseString += String.format(strings[1], hostId);

		  	if ((userId.length() > 0) && (hostId.length() > 0))
		  		licenseString +=  String.format(strings[30], userId, hostId);
	   	
	 		if ((licenseString.length() > 0) && !licenseString.endsWith(""))
	 			licenseString += "";
	 		
			if ((displayName.length() == 0) && (port.length() > 0))
		  		licenseString += String.format(strings[1], port);

		  	if ((displayName.length() > 0) && (port.length() > 0))
		  		licenseString +=  String.format(strings[30], displayName, port);
		  	
	 		if ((licenseString.length() > 0) && !licenseString.endsWith(""))
	 			licenseString += "";
		  	
			if ((company.length() == 0) && (server.length() > 0))
		  		licenseString += String.format(strings[1], server);

		  	if ((company.length() > 0) && (server.length() > 0))
		  		licenseString +=  String.format(strings[30], company, server);
	  	}

	  	return licenseString;
  	}
  	
	/**
	 * Same null-to-empty rule as the other setters.
	 */
	public void setEdition(String edition) 
	{
		if (edition == null) edition = "";
		
		this.edition = edition;
	}

	public void setFeatureKey(String featureKey) 
	{
		if (featureKey == null) featureKey = "";
		
		this.featureKey = featureKey;
	}

	public void setSerialNumber(String serialNumber) 
	{
		if (serialNumber == null) serialNumber = "";

		this.serialNumber = serialNumber;
	}
  	
	public void setBuild(String build) 
	{
		if (build == null) build = "";

		this.build = build;
	}

	public void setAlternatePath(String alternatePath) 
	{
		if (alternatePath == null) alternatePath = "";
		
		this.alternatePath = alternatePath;		
	}

	public void setIpAddress(String ipAddress) 
	{
		if (ipAddress == null) ipAddress = "";

		this.ipAddress = ipAddress;
	}
	
	public String getFeatureKey()
	{
		return featureKey;
	}

	public String getEdition() 
	{
		return edition;
	}
	
	public String getBuild() 
	{
		return build;
	}
  
	public String getSerialNumber() 
	{
		return serialNumber;
	}

	public String getIpAddress() 
	{
		return ipAddress;
	}

	public String getAlternatePath() 
	{
		return alternatePath;
	}

	/**
	 * Empty until a checkoutLicense call fails.
	 */
	public String getErrorMessage() 
	{
  		return this.errorMessage;
  	}

	public License getLicense() 
	{
		return license;
	}

	public boolean isCheckedOut() 
	{
		return checkedOut;
	}

    /**
     * Filled once by the static block; every label, key and format in the class is an index into
     * it.
     */
    private static final String[] strings;
   
	// Decodes the string table from two packed, length-prefixed parts
	static
	{
		String[] table = new String[77];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		// The first entry's length is the char value '\n', which is 10. After that, the char found
		// at pos gives the next entry's length.
		int partLength = '\n';
		int pos = -1;
		int key = 4;
		boolean secondPart = false;
		while (true)
		{
			// Stepping past the length char before reading means that char is never part of an
			// entry.
			pos++;
			table[count++] = decode(packed.substring(pos, Math.min(pos + partLength, packed.length())), key);
			pos += partLength;
			if (pos < packedLength)
			{
				partLength = packed.charAt(pos);
				continue;
			}
			// After the first part ends, the loop repeats once over the second part with key 41,
			// and then stops.
			if (secondPart)
				break;
			packed = "";
			packedLength = packed.length();
			partLength = '\n';
			pos = -1;
			key = 41;
			secondPart = true;
		}
		
		strings = table;
		// Starts false, so the public field is not null before the first buildFeatureString call.
		fileExists = false;
	}
  
    /**
     * XORs each char with the key combined with a mask that repeats every 7 positions. Example:
     * index 8 uses 8 % 7 = 1, mask 9, so with key 4 the char is XORed with 4 ^ 9 = 13. Since XOR
     * undoes itself, applying the same masks again gives the input back.
     */
    private static String decode(String part, int key)
    {
      char[] chars = part.toCharArray();
      for (int index = 0; index < chars.length; index++)
      {
        int mask;
        switch (index % 7)
        {
          case 0: mask = 57; break;
          case 1: mask = 9; break;
          case 2: mask = 2; break;
          case 3: mask = 15; break;
          case 4: mask = 73; break;
          case 5: mask = 109; break;
          default: mask = 46; break;
        }
        chars[index] = (char) (chars[index] ^ (key ^ mask));
      }

      return new String(chars).intern();
    }		
}
