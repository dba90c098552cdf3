/*
 * Closes the shared progress dialog if one is open. The reference is cleared even when dismiss
 * throws, so a second run does nothing.
 */
package com.quararex.woa;

class DismissProgressTask implements Runnable {
    @Override
    public void run() {
        if (LoginState.progressDialog != null) {
            try {
                LoginState.progressDialog.dismiss();
            } catch (Exception e) {
                Logger.error("DismissProgressTask", "关闭进度框失败", e);
            }
            LoginState.progressDialog = null;
        }
    }
}
