/*
 * Logs the registrar key, then asks the parent's API client to register the parent's GUID under
 * that key. It passes a RegistrationCallback that holds this task.
 */
package com.apptimize;

class GuidRegistrationTask extends BaseTask {

    final private static String logPrefix = decode("");

    final RegistrationPostTask parent;

    GuidRegistrationTask(RegistrationPostTask parent) {

        this.parent = parent;
    }

    @Override
    public void run() {
        // The key is read from the registrar at run time, while the GUID and API client are the
        // ones fixed when the parent task was built.
        ApptimizeLog.debug(DeviceRegistrar.TAG, logPrefix + parent.registrar.key);

        parent.apiClient.registerGuid(parent.registrar.key, parent.guid, new RegistrationCallback(this));
    }

    // Decodes an XOR-obfuscated string constant
    private static String decode(String encoded) {
        // Keys cycle every five chars: index 1 uses 10 and index 6 uses 10 again. The result is
        // interned.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 74;
                    break;
                case 1:
                    key = 10;
                    break;
                case 2:
                    key = 112;
                    break;
                case 3:
                    key = 105;
                    break;
                default:
                    key = 101;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
