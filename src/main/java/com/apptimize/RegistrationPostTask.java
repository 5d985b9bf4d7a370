/*
 * First stage of GUID registration. When run, it hands a GuidRegistrationTask wrapping this object
 * to InvocationProxy.executeNamed, under the registrar's tag and a fixed task name. That second
 * task reads the registrar, the API client and the GUID stored here, so these fields must be set
 * before it runs, which the constructor guarantees.
 */
package com.apptimize;

class RegistrationPostTask extends BaseTask {

    final DeviceRegistrar registrar;
    final HttpApiClient apiClient;
    final String guid;

    final private static String taskName = decode("");

    RegistrationPostTask(DeviceRegistrar registrar, HttpApiClient apiClient, String guid) {
        this.registrar = registrar;
        this.apiClient = apiClient;
        this.guid = guid;
    }

    @Override
    public void run() {
        InvocationProxy.executeNamed(DeviceRegistrar.TAG, new GuidRegistrationTask(this), taskName);
    }

    // Decodes an XOR-obfuscated string constant
    private static String decode(String encoded) {
        // Keys repeat every five chars, so index 2 and index 4 both use 7, and index 5 starts
        // again at 100. The result is interned.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 100;
                    break;
                case 1:
                    key = 58;
                    break;
                case 2:
                    key = 7;
                    break;
                case 3:
                    key = 67;
                    break;
                default:
                    key = 7;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
