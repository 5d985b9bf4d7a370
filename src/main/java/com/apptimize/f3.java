package com.apptimize;

class f3 extends BaseTask {
    final or val$env;
    final n5 this$0;
    private static final String d;

    // XOR-decodes the string constant.
    static {
        char[] chars = "".toCharArray();
        int length = chars.length;
        int index = 0;
        boolean decodeNext = length <= 1;
        while (true) {
            if (decodeNext) {
                int key;
                switch (index % 5) {
                    case 0:
                        key = 39;
                        break;
                    case 1:
                        key = 35;
                        break;
                    case 2:
                        key = 92;
                        break;
                    case 3:
                        key = 54;
                        break;
                    default:
                        key = 118;
                        break;
                }
                chars[index] = (char) (chars[index] ^ key);
                index++;
                decodeNext = false;
                continue;
            }
            if (length <= index) {
                d = new String(chars).intern();
                break;
            }
            decodeNext = true;
        }
    }

    f3(n5 owner, or env) {
        this$0 = owner;
        val$env = env;
    }

    @Override
    public void run() {
        boolean flag = c.b;
        if (!val$env.f().d()) {
            return;
        }
        // Tries p() up to twice; falls back to k() if no attempt succeeded.
        boolean succeeded = false;
        int attempt = 0;
        while (attempt < 2) {
            if (this$0.p()) {
                succeeded = true;
                if (!flag) {
                    break;
                }
            }
            attempt++;
            if (flag) {
                break;
            }
        }
        if (!succeeded) {
            ApptimizeLog.warningForced(n5.p, d);
            this$0.k();
        }
        this$0.n();
    }
}
