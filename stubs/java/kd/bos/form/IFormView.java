package kd.bos.form;

import kd.bos.entity.datamodel.IDataModel;

/**
 * Stand-in for the host platform's IFormView: an open page, known by its page id, with its data model.
 */
public interface IFormView {

    String getPageId();

    IDataModel getModel();
}
