package com.SoldeBex.Application;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.JDialog;
import javax.swing.JFrame;

public class InfoCookie{
    public String userName;
    public String hostName;
    public String domainName;
    public String ipAddress;
    public String serialNumber;
    public String productKey;
    public Boolean registered;
    public ArrayList<Date> launchDates;

    private final String cookiePath;
    private final String backupCookiePath;
    private Boolean valid;

    private final static String[] labels;
    private final static Charset charset;

    
    static{
        String[] decoded = new String[14];
        int count = 0;

        // Two blobs of length-prefixed chunks, each chunk XOR-masked with the
        // blob's key and a repeating seven value mask
        String[] blobs = {"", ""};
        int[] keys = {36, 124};
        int[] firstLengths = {9, 14};
        int[] masks = {82, 84, 58, 67, 122, 56, 69};

        for(int blob = 0; blob < blobs.length; blob++){
            String source = blobs[blob];
            int length = source.length();
            int chunkLength = firstLengths[blob];
            int position = 0;
            while(true){
                char[] chars = source.substring(position, Math.min(position + chunkLength, source.length())).toCharArray();
                for(int n = 0; n < chars.length; n++){
                    chars[n] = (char) (chars[n] ^ (keys[blob] ^ masks[n % 7]));
                }
                decoded[count++] = new String(chars).intern();

                position += chunkLength;
                if(position >= length){
                    break;
                }
                chunkLength = source.charAt(position);
                position++;
            }
        }

        labels = decoded;

        charset = StandardCharsets.UTF_8;
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    //  Constructor - Load / New & Save Functions
    //
    ///////////////////////////////////////////////////////////////////////////
    
    public InfoCookie(){
        String[] oilFilter = Environment.getControlFlags();
        userName = "";
        hostName = "";
        domainName = "";
        ipAddress = "";
        serialNumber = "";
        productKey = labels[10];
        registered = false;

        valid = false;
        launchDates = new ArrayList<>();

        SharedApplicationData sharedData = SharedApplicationData.singleton();
        cookiePath = sharedData.homeDirectory() + labels[7];
        backupCookiePath = cookiePath + labels[2];

        getInternalInfo();
        if(launchDates.isEmpty()){
            appendCurrentDate();
        }
        if(oilFilter != null){
            ExceptionMonitor.setControlState(new int[3]);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    //  Public Instance Functions
    //
    ///////////////////////////////////////////////////////////////////////////

    public final void getInternalInfo(){
        read();
    }

    // Fills the cookie with placeholder data
    public void fillWithJunk(){
        this.userName = labels[0];
        Environment.getControlFlags();
        this.hostName = labels[8];
        this.domainName = labels[3];
        this.ipAddress = labels[9];
        this.serialNumber = labels[5];
        this.registered = false;
        if(ExceptionMonitor.getControlState() != null){
            Environment.setControlFlags(new String[4]);
        }
    }

    // The System info lists for this object
    @Override
    public String toString(){
        String[] oilFilter = Environment.getControlFlags();
        String content = "";

        try{
            content += "\n";
            content += this.userName + "\n";
            content += this.hostName + "\n";
            content += this.domainName + "\n";
            content += this.ipAddress + "\n";
            content += "\n";

            content += this.serialNumber + "\n";
            content += this.productKey + "\n";
            content += this.registered.toString() + "\n";
            content += "\n";

            content += Environment.hostInfo + "\n";
            content += Environment.systemInfo + "\n";
            content += getEncryptedMAC() + "\n";
            content += Environment.platformInfo + "\n";
            content += Environment.runtimeInfo + "\n";
            content += Environment.sessionInfo + "\n";
            content += "\n";

            for(Date x : launchDates){
                content += x.toString() + "\n";
                if(oilFilter != null){
                    return content;
                }
            }
            content += "\n";

            content += "\n";
            content += "\n";
        }catch(Exception x){
            ExceptionMonitor.add(x);
        }
        return content;
    }
    
    /**
     * Outputs the info cookie to the terminal
     */
    public void print(){
        print(System.out);
    }

    /**
     * Outputs the info cookie to a data stream
     *
     * @param os The output stream to write the data to, for example: file option
     */
    public void print(OutputStream os){
        try{
            // Nothing is written when no stream is provided
            if(os == null){
                return;
            }
            byte[] byteArray = toString().getBytes();
            os.write(byteArray);
        }catch (IOException x){
            ExceptionMonitor.add(x);
        }
    }

    public void save(){
        FileOutputStream fos = null;
        try{
            fos = new FileOutputStream(cookiePath);
            print(fos);
            fos.close();

            fos = new FileOutputStream(backupCookiePath);
            print(fos);
            fos.close();
        }catch(Exception x){
            ExceptionMonitor.add(x);
        }finally{
            if(fos != null){
                try{
                    fos.close();
                }catch(IOException x){
                }
            }
        }
    }

    /**
     * Marks the info cookie as valid when the cookie file exists
     */
    public void read(){
        BufferedReader br = null;
        Path cookieFile = Paths.get(cookiePath);

        if(Files.notExists(cookieFile)){
           valid = false;
           return;
        }

        valid = true;
        if(br != null){
            try{
                br.close();
            }catch(IOException x){
                ExceptionMonitor.add(x);
            }
        }
    }

    /**
     * Returns a boolean to indicate if the info cookie file was found
     *
     * @return True if the info cookie file exists, False otherwise
     */
    public Boolean isValid(){
        return valid;
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    //  Info Cookie Private Utility Functions
    //
    ///////////////////////////////////////////////////////////////////////////

    // Verifies the MAC address of the machine
    private Boolean testMAC(){
        return testMAC(null);
    }

    /**
     * Verifies a suggested MAC address
     *
     * @param candidate The MAC Address to verify, the machine's MAC address
     *  is used if one is not passed.
     * @return True if the MAC is acceptable, False if invalid exceptions
     */
    private Boolean testMAC(String candidate){
        String[] oilFilter = Environment.getControlFlags();
        Boolean retVal = false;
        String fixed = "";
        
        try{
            if(candidate == null){
                candidate = Environment.macAddress;
                if(oilFilter != null){
                    candidate = null;
                }
            }

            candidate = candidate.replaceAll("", "");

            if(!candidate.equalsIgnoreCase(Environment.macAddress.replaceAll(fixed, fixed))){
                throw new Exception(labels[13]);
            }

            // Check for a MAC address
            if(candidate == null){
                throw new Exception(labels[1]);
            }

            // Check the correct length of a MAC address
            if(candidate.length() != 12){
                throw new Exception(labels[6]+candidate);
            }

            // Check the format of a MAC address string
            if(!candidate.matches(labels[12])){
                throw new Exception(labels[11]+candidate);
            }

            retVal = true;
        }catch(Exception x){
            ExceptionMonitor.add(x);
        }
        return retVal;
    }

    /**
     * Decrypts the given MAC address
     *
     * @param encryptedMAC     The encrypted MAC
     */
    private String decryptMAC(long encryptedMAC){
        long encryptionByte = 6;
        String decryptedMAC = "";
        
        try{
            encryptedMAC /= encryptionByte;
            decryptedMAC = Long.toHexString(encryptedMAC);
        }catch(Exception x){
            ExceptionMonitor.add(x);
        }

        return decryptedMAC;
    }

    /**
     * Encrypts and gets the MAC address, if testMAC() fails then it returns
     * 0x0 as the MAC
     */
    private long getEncryptedMAC(){
        long encryptedMAC = 0x0;
        String rawMAC;
        long encryptionByte = 6;

        try{
            if(!testMAC()){
                return encryptedMAC;
            }

            rawMAC = Environment.macAddress;
            rawMAC = rawMAC.replaceAll("", "");

            encryptedMAC = Long.parseLong(rawMAC, 16);
            encryptedMAC *= encryptionByte;

        }catch(Exception x){
            ExceptionMonitor.add(x);
        }
        return encryptedMAC;
    }

    public void deleteCookieFile(){
        Path cookieFile = Paths.get(cookiePath);

        if(Files.exists(cookieFile)){
            try{
                Files.delete(cookieFile);
            }catch(Exception x){
                ExceptionMonitor.add(x);
            }
        }
        valid = false;
    }

    /**
     * Adds the current date to the info cookie, should only be used for appending
     */
    private void appendCurrentDate(){
        Date today = new Date();
        launchDates.add(today);
    }

    /**
     * Shows the registration dialog and let's the user set the fields
     */
    public void showRegDlg(){
        try{
            RegistrationDlg registrationDlg = new RegistrationDlg(this);
            JDialog registrationDialog = new JDialog(new JFrame(), true);
            registrationDialog.add(registrationDlg);
            registrationDialog.setTitle(labels[4]);
            registrationDialog.pack();
            registrationDialog.setLocationRelativeTo(null);
            registrationDialog.setVisible(true);
        }catch(Exception x){
            ExceptionMonitor.add(x);
        }
    }

    public long getMAC(){
        long retVal = 0x0;
        retVal = this.getEncryptedMAC();
        return retVal;
    }

    
    ///////////////////////////////////////////////////////////////////////////
    //
    //  Get and Set functions
    //
    ///////////////////////////////////////////////////////////////////////////

    public String getCookieLocation(){
        return cookiePath;
    }
    public String getCookieFileName(){
        String retVal = "";
        String mac = getMAC() + "";
        String path = cookiePath;

        retVal = mac + path.substring(path.lastIndexOf(java.io.File.separator)+1);
        return retVal;
    }
}
