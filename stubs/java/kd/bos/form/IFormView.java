package kd.bos.form;

import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;

/**
 * Stand-in for the host platform's IFormView: an open page, known by its page id, with its data model, its
 * controls and what it shows.
 */
public interface IFormView {

    String getPageId();

    IDataModel getModel();

    IPageCache getPageCache();

    FormShowParameter getFormShowParameter();

    <T extends Control> T getControl(String key);

    IFormView getParentView();

    /** an open page by its page id; null when none is open */
    IFormView getView(String pageId);

    void activate();

    void showTipNotification(String message);

    void showTipNotification(String message, int duration);

    void showSuccessNotification(String message);

    void showErrorNotification(String message);

    void showErrMessage(String errorCode, String message);

    void showMessage(String message);

    void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes type,
            ConfirmCallBackListener listener, Map<Integer, String> buttonNames);

    void showConfirm(String message, MessageBoxOptions options, ConfirmTypes type, ConfirmCallBackListener listener);

    void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener);

    /** opens a child page */
    void showForm(FormShowParameter parameter);

    /** sends the pending actions of another page to the client */
    void sendFormAction(IFormView view);

    void returnDataToParent(Object returnData);

    void close();

    void updateView();

    void updateView(String key);

    void setEnable(Boolean enable, String... keys);

    void setEnable(Boolean enable, int row, String... keys);

    void setVisible(Boolean visible, String... keys);

    /** lets the user download a file of the temp file cache */
    void download(String url);

    /** a service of the page, such as the client's view state (IClientViewProxy) */
    <T> T getService(Class<T> serviceClass);
}
