package com.apptimize;

class SetTokenTask extends BaseTask {
    final String val$token;
    final EventUploadManager this$1;

    SetTokenTask(EventUploadManager owner, String token) {
        this$1 = owner;
        val$token = token;
    }

    @Override
    public void run() {
        this$1.ensureHandler();
        this$1.applyToken(val$token);
    }
}
