package kd.bos.form;

import kd.bos.form.events.MessageBoxClosedEvent;

/**
 * Stand-in for the host platform's IConfirmCallBack: told the answer to a confirm.
 */
public interface IConfirmCallBack {

    void confirmCallBack(MessageBoxClosedEvent e);
}
