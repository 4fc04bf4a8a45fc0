package com.BrasaLin.Windows.Echos;

import com.SoldeBex.Shared.ExceptionMonitor;

import javax.swing.JOptionPane;

public class EnvVarChecker {

    /**
     * Checks whether the required environment variable is set and shows an error message if it is not.
     * @param envVarName : Text inserted into the error message
     * @return Boolean indicating if environment variable is set
     */
    public static boolean requireEnvVar(String envVarName) {

        boolean envVarIsSet = true;

        try {
            // Get environment variable and check if it is set
            final String envVarValue = System.getenv(messageStrings[0]);
            if (envVarValue == null) {
                // environment variable is NOT set. Set flag. Show error message

                envVarIsSet = false;

                final StringBuilder message = new StringBuilder();
                message.append(messageStrings[5])
                .append(messageStrings[1] + envVarName + messageStrings[3])
                .append(messageStrings[4])
                .append(messageStrings[2]);

                JOptionPane.showMessageDialog(null, message.toString());
            }
        } catch (final Exception e) {
            ExceptionMonitor.add(e);
        }
        return envVarIsSet;
    }

    private static final String[] messageStrings;

    // Decodes the message table: length-prefixed chunks XOR-ed with a rotating mask.
    static {
        String[] table = new String[6];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char chunkLength = '\t';
        int pos = -1;
        int key = 35;
        boolean secondPart = false;
        while (true) {
            pos++;
            char[] chars = data.substring(pos, Math.min(pos + chunkLength, data.length())).toCharArray();
            for (int idx = 0; idx < chars.length; idx++) {
                int mask;
                switch (idx % 7) {
                    case 0:
                        mask = 19;
                        break;
                    case 1:
                        mask = 94;
                        break;
                    case 2:
                        mask = 74;
                        break;
                    case 3:
                        mask = 123;
                        break;
                    case 4:
                        mask = 48;
                        break;
                    case 5:
                        mask = 121;
                        break;
                    default:
                        mask = 116;
                        break;
                }
                chars[idx] = (char) (chars[idx] ^ (key ^ mask));
            }
            table[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < dataLength) {
                chunkLength = data.charAt(pos);
                continue;
            }
            if (secondPart) {
                break;
            }
            data = "";
            dataLength = data.length();
            chunkLength = '\u0016';
            pos = -1;
            key = 95;
            secondPart = true;
        }
        messageStrings = table;
    }
}
