package com.apptimize;

class TraceFlushTask extends BaseTask {
    final TraceLog this$0;
    private static final String d;

    // XOR-decodes the string constant.
    static {
        char[] chars = "".toCharArray();
        int length = chars.length;
        int index = 0;
        boolean decodeNext = length == 1;
        while (true) {
            if (decodeNext) {
                int key;
                switch (index % 5) {
                    case 0:
                        key = 72;
                        break;
                    case 1:
                        key = 116;
                        break;
                    case 2:
                        key = 84;
                        break;
                    case 3:
                        key = 84;
                        break;
                    default:
                        key = 89;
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

    TraceFlushTask(TraceLog owner) {
        this$0 = owner;
    }

    @Override
    public void run() {
        if (this.this$0.writer != null) {
            synchronized (this.this$0.writer) {
                try {
                    this.this$0.writer.flush();
                    this.this$0.dirty = false;
                } catch (Exception e) {
                    ApptimizeLog.debugWithThrowable(TraceLog.TAG, d, e);
                }
            }
        }
    }
}
