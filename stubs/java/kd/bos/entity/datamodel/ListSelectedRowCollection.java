package kd.bos.entity.datamodel;

import java.util.ArrayList;

/**
 * Stand-in for the host platform's ListSelectedRowCollection: the rows picked in a list.
 */
public class ListSelectedRowCollection extends ArrayList<ListSelectedRow> {

    private static final long serialVersionUID = 1L;
}
