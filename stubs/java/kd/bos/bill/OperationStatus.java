package kd.bos.bill;

/**
 * Stand-in for the host platform's OperationStatus: the state a page opens in; VIEW locks its fields.
 */
public enum OperationStatus {
    ADDNEW, EDIT, VIEW
}
