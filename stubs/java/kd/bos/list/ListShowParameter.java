package kd.bos.list;

import kd.bos.form.FormShowParameter;

/**
 * Stand-in for the host platform's ListShowParameter: how a list page is opened (as a lookup or not).
 */
public class ListShowParameter extends FormShowParameter {

    private boolean lookUp;

    public boolean isLookUp() {
        return lookUp;
    }

    public void setLookUp(boolean lookUp) {
        this.lookUp = lookUp;
    }
}
