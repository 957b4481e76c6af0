/*
 * Handler for an NLService: a message whose what is 0 calls service.refresh(); any other code is
 * ignored.
 */
package com.lorvidor.cleaneveryday;

import android.os.Handler;
import android.os.Message;

class NLServiceHandler extends Handler {
    final NLService service;

    NLServiceHandler(NLService service) {
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 0) {
            this.service.refresh();
        }
    }
}
